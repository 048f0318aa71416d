package test2.milk.com.myapplication;

/**
 * Empty class with no fields or methods.
 */
public class NextWeek1
{
}
