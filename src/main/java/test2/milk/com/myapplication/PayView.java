package test2.milk.com.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes today's payment for the customer at GlobalData.lasttouched (app().custno). Request codes
 * 0..3 are the payment types of the week file (0 cash, 1 cheque, 2 bank, 3 card); 4 is tokens.
 * The customer stays loaded in Weekf[0], and in the pay list the payment row after the header is
 * kept as get_Payment_line builds it, as DelList2 does not rebuild it on return.
 */
public class PayView extends AppCompatActivity implements View.OnClickListener {

    static final String[] types = {"Cash", "Cheque", "Bank", "Card"};
    TextView info;

    public static GlobalData app() {return GlobalData.getInstance();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payview);
        info = (TextView) findViewById(R.id.pay_info);
        int[] ids = {R.id.pay_cash, R.id.pay_cheque, R.id.pay_bank, R.id.pay_card, R.id.pay_tokens,
                R.id.pay_reset, R.id.pay_prev, R.id.pay_next, R.id.pay_receipt};
        for (int id : ids)
            findViewById(id).setOnClickListener(this);
        if (app().from_delivery_list) {
            // getNextPayListCustomer steps over header / payment row pairs of the pay list
            findViewById(R.id.pay_prev).setVisibility(View.GONE);
            findViewById(R.id.pay_next).setVisibility(View.GONE);
        }
        if (!app().Weekf[0].uses_tokens())
            findViewById(R.id.pay_tokens).setVisibility(View.GONE);
        app().Weekf[0].Read_Data(app().custno);
        setResult(RESULT_OK);
        show();
    }

    @Override
    public void onClick(View v) {
        t_customer c = app().Weekf[0].customer;
        int id = v.getId();
        int type = id == R.id.pay_cash ? 0 : id == R.id.pay_cheque ? 1 : id == R.id.pay_bank ? 2 : id == R.id.pay_card ? 3 : -1;
        if (type >= 0) {
            Intent intent = new Intent(this, Real_Input.class);
            intent.putExtra("input", Math.max(c.c_money.bfwd + week(c) - c.c_money.paid, 0));
            intent.putExtra("invoice", c.c_lastinvoice);
            intent.putExtra("Caption", types[type] + " Payment");
            startActivityForResult(intent, type);
        } else if (id == R.id.pay_tokens) {
            Intent intent = new Intent(this, Value_Input_Activity.class);
            intent.putExtra("custno", app().custno);
            intent.putExtra("tokeninput", true);
            intent.putExtra("tokens", (int) (c.isMulti_Day_Payer() ? c.c_tokens.tokens[app().GetYwd_date().day - 1] : c.d_flags.tokens));
            startActivityForResult(intent, 4);
        } else if (id == R.id.pay_reset) {
            reset(c);
            show();
        } else if (id == R.id.pay_prev || id == R.id.pay_next) {
            app().getNextPayListCustomer(id == R.id.pay_next ? 1 : -1);
            show();
        } else if (id == R.id.pay_receipt) {
            Intent intent = new Intent(this, Printdelnote.class);
            intent.putExtra("dest", GlobalData.bt_add.length() > 0 ? 1 : GlobalData.issmsCapable && c.gotgoodTele2() ? 2 : 3);
            intent.putExtra("Receipt_type", 1);
            intent.putExtra("BFWD", c.c_money.bfwd);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Real_Input gives RESULT_CANCELED for an empty entry: nothing is written
        if (requestCode < 4 && resultCode == RESULT_OK)
            pay(app().Weekf[0].customer, requestCode, GlobalData.dialog_Value);
        show();
    }

    static double week(t_customer c) {
        return c.week[1] == null ? 0 : c.week[1].getThisWeeksTotal();
    }

    /**
     * Adds the amount to the week's paid and to today's entry: c_daypay holds the day's whole
     * payment, c_daychk / c_daybnk / c_daycrd its cheque / bank / card part (CollectList takes cash
     * as c_daypay - c_daychk), c_cheque the week's cheques. write_daypay writes its pm_type argument
     * where the tag goes and dow where the type goes, as pack_data lays them out.
     */
    void pay(t_customer c, int type, double amount) {
        Weekfile w = app().Weekf[0];
        int d = app().GetYwd_date().day - 1;
        double[][] value = {c.c_daypay, c.c_daychk, c.c_daybnk, c.c_daycrd};
        long[][] offset = {c.c_daypay_offset, c.c_daychk_offset, c.c_daybnk_offset, c.c_daycrd_offset};
        c.c_money.paid += amount;
        w.write_double(c.c_money.index_to_paid, c.c_money.paid);
        for (int t : type == 0 ? new int[]{0} : new int[]{0, type}) {
            value[t][d] += amount;
            offset[t][d] = w.write_daypay(offset[t][d], (byte) (131 + d), (byte) t, value[t][d]);
        }
        if (type == 1) {
            c.c_cheque += amount;
            if (c.c_cheque_index_to_data == 0)
                c.AddCheque_toCust(w.make_gap(0, 9));
            else
                w.write_double(c.c_cheque_index_to_data, c.c_cheque);
            c.setChequeChanged();
        }
        c.setPaymentInfo(type == 3 ? 'C' : ' ');
        app().Log_Payment(types[type] + " " + app().twoPlaces.format(amount));
    }

    /** Clears the week's payments (paid, cheques and every day entry). */
    void reset(t_customer c) {
        Weekfile w = app().Weekf[0];
        double[][] value = {c.c_daypay, c.c_daychk, c.c_daybnk, c.c_daycrd};
        long[][] offset = {c.c_daypay_offset, c.c_daychk_offset, c.c_daybnk_offset, c.c_daycrd_offset};
        c.c_money.paid = 0;
        w.write_double(c.c_money.index_to_paid, 0);
        for (int t = 0; t < 4; t++)
            for (int d = 0; d < 7; d++)
                if (offset[t][d] != 0) {
                    value[t][d] = 0;
                    w.write_daypay(offset[t][d], (byte) (131 + d), (byte) t, 0);
                }
        if (c.c_cheque_index_to_data != 0) {
            c.c_cheque = 0;
            w.write_double(c.c_cheque_index_to_data, 0);
        }
        c.setPaymentInfo(' ');
        c.setPaymentReset();
        app().Log_Payment("Payment Reset");
    }

    void show() {
        t_customer c = app().Weekf[0].customer;
        setTitle(c.getname1());
        info.setText("Bfwd " + app().twoPlaces.format(c.c_money.bfwd)
                + "\nThis Week " + app().twoPlaces.format(week(c))
                + "\nTotal " + app().twoPlaces.format(c.c_money.bfwd + week(c))
                + "\nPaid " + app().twoPlaces.format(c.c_money.paid));
        if (!app().from_delivery_list) {
            Order o = app().m_orders.get(GlobalData.lasttouched + 1);
            o.line[0] = c.payment_line(app().StartofWeek1);
            o.line[1] = c.wasPaymentChanged() ? "g" : "";
        }
    }
}
