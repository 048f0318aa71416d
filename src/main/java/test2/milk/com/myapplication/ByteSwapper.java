/*
 * Reverses the byte order of 16-, 32- and 64-bit integers and of a double's bit pattern.
 */
package test2.milk.com.myapplication;

public class ByteSwapper
    {
    public static short swap(short value)
        {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        // Only the low 16 bits matter: 0x1234 becomes 0x3412, and the cast back to short makes the
        // new high byte carry the sign.
        return (short) (b1 << 8 | b2 << 0);
        }

    public static int swap(int value)
        {
        int b1 = value & 0xff;
        int b2 = (value >> 8) & 0xff;
        int b3 = (value >> 16) & 0xff;
        int b4 = (value >> 24) & 0xff;
        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
        }

    public static long swap(long value)
        {
        long b1 = value & 0xff;
        long b2 = (value >> 8) & 0xff;
        long b3 = (value >> 16) & 0xff;
        long b4 = (value >> 24) & 0xff;
        long b5 = (value >> 32) & 0xff;
        long b6 = (value >> 40) & 0xff;
        long b7 = (value >> 48) & 0xff;
        long b8 = (value >> 56) & 0xff;
        return b1 << 56 | b2 << 48 | b3 << 40 | b4 << 32 | b5 << 24 | b6 << 16 | b7 << 8 | b8 << 0;
        }

    public static double swap(double value)
        {
        // The double's raw IEEE 754 bits are swapped as a long and read back as a double.
        long longval = Double.doubleToLongBits(value);
        longval = swap(longval);
        return Double.longBitsToDouble(longval);
        }
    }
