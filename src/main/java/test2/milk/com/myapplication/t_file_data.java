/*
 * Provides one in-memory byte buffer with a single cursor, both static, so every instance and
 * every static call reads and writes the same data. Constructing an instance replaces the buffer
 * with 10,000 zero bytes and rewinds the cursor. Multi-byte numbers go through ByteBuffer and are
 * therefore big-endian, and each read or write moves the cursor forward by the size of the value.
 */
package test2.milk.com.myapplication;

import java.nio.ByteBuffer;

public class t_file_data {
    public static byte[] file_data;
    public static int p;
    public t_file_data() {
        file_data = new byte[10000];
        p = 0;

    }
    public int length(){
       // Returns the buffer's capacity, not the number of bytes written so far.
       return file_data.length;
    }

    public byte readByte(){

        return file_data[p++];
    }
    public short readShort(){

        short s_val = ByteBuffer.wrap(file_data, p, 2).getShort();
        p += 2;
        return s_val;

    }
    public void writeShort(short s_val){
        ByteBuffer.wrap(file_data, p, 2).putShort(s_val);
        p += 2;
    }
    /**
     * Writes the high byte first, which is the same order writeShort produces.
     */
    public void writeInvNo(short invno){
        file_data[p] = (byte)( invno>>8 & 0xFF );
        file_data[p + 1] = (byte)(invno  & 0xFF);
        p += 2;
    }
    public static int readInt(){

        int i_val = ByteBuffer.wrap(file_data, p, 4).getInt();
        p += 4;
        return i_val;

    }
    public static void writeInt(int i_val){
        ByteBuffer.wrap(file_data, p, 4).putInt(i_val);
        p += 4;

    }
    public static double readDouble(){
        double d_val = ByteBuffer.wrap(file_data, p, 8).getDouble();
        p += 8;
        return d_val;

    }
    public void writeDouble(double d_val){
        ByteBuffer.wrap(file_data, p, 8).putDouble(d_val);
        p += 8;
    }

    public void skipBytes(int skip){
        p += skip;
    }
    public static void seek(long index){
        p = (int)index;
    }

    public static void writeByte(byte val){

        file_data[p] = val;
        p += 1;

    }

    /**
     * The layout is tag, length plus one, length, then the bytes. A single space becomes tag, 1,
     * 0, and a null or empty string writes nothing.
     */
    public void writeString( byte tag, String str){

        byte[] dest;

        if( str != null && str.length() > 0 )
        {
            dest = str.getBytes();
            if(dest.length == 1 && dest[0] == ' ')
            {
                writeByte( tag );
                writeByte( (byte)1 );
                writeByte( (byte)0 );
            }
            else  if(dest.length > 0 )
            {
                writeByte( tag );

                writeByte( (byte)(dest.length + 1));
                writeByte( (byte)(dest.length));
                for(int k = 0; k < dest.length;k++) writeByte( dest[k] );
            }

        }



    }

    /**
     * Expects the cursor to sit on the length-plus-one byte. For "abc" written as 4, 3, a, b, c:
     * len becomes 4, ++p lands on the 3, which passes the check, so the three bytes after it are
     * read, and p += 4 leaves the cursor just past the c. A stored length of 1 or less skips two
     * bytes and returns "".
     */
    static public String get_string_fast(byte len)
    {


        String str;
        if(len==0) len = file_data[p];
        if(len<=1) {p += 2;  return "";}
        if( (file_data[ ++p ] > len-1) || (file_data[ p ] <= 0) )
        {
            str = new String(file_data, p, len);
            p += len;
        }
        else
        {
            str = new String(file_data, p + 1, file_data[ p ]);
            p += len;
        }
        return str;



    }

    /**
     * Grows the buffer by amount, keeping the bytes before position in place and shifting the rest
     * up, which leaves amount zero bytes starting at position. The cursor is not moved.
     */
    public void make_file_gap(int position, int amount )
    {
        int ii;

        byte tmp[] = new byte[file_data.length + amount];

        // Copy first half of the array
        for(ii=0; ii<position; ii++)
        {
            tmp[ii] = file_data[ii];
        }

        // Copy second half of the array
        for(ii=position; ii<file_data.length; ii++)
        {
            tmp[ii + amount] = file_data[ii];
        }

        // Copy tmp back onto original array
        file_data = new byte[tmp.length];
        System.arraycopy(tmp, 0, file_data, 0, tmp.length);

    }
}
