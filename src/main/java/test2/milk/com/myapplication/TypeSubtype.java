/*
 * Holds a line of text with a tab count, an item number, a link starting at -1, and an open flag
 * that starts closed.
 */
package test2.milk.com.myapplication;

public class TypeSubtype
{
    byte  tabs=0;
    Boolean open=false;
    short item=0;
    short link=-1;
    String line="";

    public boolean isOpen(){return open;}
    public boolean isClosed(){return !open;}
    public void setOpen(){open=true;}
    public void setClosed(){open=false;}
}
