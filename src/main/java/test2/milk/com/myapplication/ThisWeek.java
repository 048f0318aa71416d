package test2.milk.com.myapplication;

/**
 * Empty class with no members.
 */
public class ThisWeek
{
}
