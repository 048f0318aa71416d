/*
 * Holds up to 1000 pairs of ints with a count of used rows.
 */
package test2.milk.com.myapplication;

public class t_list {
    int no_entries = 0;
    int[][] data = new int[1000][2];
}
