/*
 * Holds bank and second-phone details as strings, all empty by default.
 */
package test2.milk.com.myapplication;

public class t_round2 {

    String telephone2 = "";
    String DDaccountname = "";
    String accountname = "";
    String sortcode = "";
    String accountno = "";
    String bank = "";
}
