package test2.milk.com.myapplication;

/**
 * One row of the item picker (Additem) or the search list (Search): the item number (0 for a
 * group header), the index back into the source list, and the text shown.
 */
public class AddItemDisplay
{
    public short item;
    public short backlink;
    public String line;
}
