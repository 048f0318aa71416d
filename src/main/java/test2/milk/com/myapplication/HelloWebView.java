package test2.milk.com.myapplication;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page in "URL". Help pages come with Print false. Printdelnote's e-mail route passes
 * its delnote.html / receipt.html with Print true: the shown note is then e-mailed to the customer.
 */
public class HelloWebView extends AppCompatActivity {

    public static GlobalData app() {return GlobalData.getInstance();}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("URL");
        WebView webview = new WebView(this);
        setContentView(webview);
        webview.loadUrl(url);

        if (getIntent().getBooleanExtra("Print", false)) {
            Printdelnote.sendtoEmail(this, Uri.parse(url).getPath(), getIntent().getIntExtra("Receipt_type", 0));
        }
    }
}
