package test2.milk.com.myapplication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the delivery or pay list (GlobalData.m_orders). itemno is -2 for run/direction rows,
 * -1 for the customer header, 0 for the payment row of the pay list, and otherwise the index of
 * the item in the customer's week[1].
 */
public class Order implements Parcelable
{
    public String[] line;
    public int Custno;
    public int itemno;
    public boolean delivered;
    public byte man;

    public Order() {
        line = new String[6];   // 0 title, 1 totals or colour code, 2 details, 3..5 cancel lines
    }

    public boolean good_item() { return itemno >= 0; }

    private Order(Parcel in) {
        Custno = in.readInt();
        itemno = in.readInt();
        delivered = in.readByte() != 0;
        man = in.readByte();
        line = in.createStringArray();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Custno);
        dest.writeInt(itemno);
        dest.writeByte((byte) (delivered ? 1 : 0));
        dest.writeByte(man);
        dest.writeStringArray(line);
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public Order createFromParcel(Parcel in) { return new Order(in); }
        public Order[] newArray(int size) { return new Order[size]; }
    };
}
