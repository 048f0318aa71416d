/*
 * Declares an empty class with no fields or methods.
 */
package test2.milk.com.myapplication;

public class ThisWeek
{
}
