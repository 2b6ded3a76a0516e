/*
 * Shows one article from allarticles, chosen by the nid extra, and lets the reader step to
 * neighbouring nids, share the title or send feedback. onCreate reads nid, countnews and posi from
 * the intent and queries the record whose nid child equals nid. It then shows or hides the
 * Previous and Next buttons from the count and nid. The adapter fills the matching row and keeps
 * its title for goshare. gonext and gopre each start a fresh copy of this activity with nid moved
 * by one and the same count.
 */
package com.dormefen.apps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends AppCompatActivity {
    private ImageView imgView;

    private String strURL = "";
    private String title;
    private String detail;
    Long nid;
    /**
     * Defaults to 1. It is overwritten with the negated posi extra when the intent carries nid,
     * and gonext and gopre pass it on shifted by one.
     */
    int posi = 1;
    private String countnews;
    String countstring;
    private FirebaseListAdapter<NewsClass> adapter;

    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_one);

        ListView listView = findViewById(R.id.listview);
        final ProgressBar pbar = findViewById(R.id.progressBar);
        final DatabaseReference myRef = Utils.getDatabase().getReference("allarticles");
        myRef.child("nid");
        // The fallback query is the single last child. A nid extra replaces it with an exact match
        // on the nid child.
        Query recent = myRef.limitToLast(1);
        if (getIntent().hasExtra("nid")) {
            Bundle extras = getIntent().getExtras();
            nid = extras.getLong("nid");
            countnews = extras.getString("countnews");
            posi = extras.getInt("posi");
            posi = posi * -1;
            recent = myRef.orderByChild("nid").equalTo(nid);
        }
        // nidnumber is the nid with its sign flipped, so a nid of -5 gives 5.
        int nidnumber = nid.intValue();
        nidnumber = nidnumber * -1;
        Button button = findViewById(R.id.share);
        Button next_button = findViewById(R.id.next);
        Button pre_button = findViewById(R.id.previous);
        // With countnews "20", a nid of -5 gives 20 - 5 = 15 and Previous shows, while a nid of
        // -20 gives 0 and hides it. A countnews of "0" hides Previous for every negative nid.
        int counttostart = Integer.parseInt(countnews) - nidnumber;
        if (counttostart < 1) {
            pre_button.setVisibility(View.GONE);
        } else {
            pre_button.setVisibility(View.VISIBLE);
        }
        // Next is hidden when nidnumber is 1, i.e. a nid of -1, the last article in that direction.
        if (nidnumber == 1) {
            next_button.setVisibility(View.GONE);
        }
        adapter =
                new FirebaseListAdapter<NewsClass>(
                        this, NewsClass.class, R.layout.one_news_detail, recent) {
                    @Override
                    protected void populateView(View view, final NewsClass newsdata, int position) {
                        imgView = view.findViewById(R.id.img_atr);
                        // The image box is the full screen width and two thirds of it high, so
                        // 1080 px wide gives 1080 by 720.
                        DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();
                        //Getting the device width
                        final int screenWidth = metrics.widthPixels;
                        //Setting the imageview layout params
                        imgView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (screenWidth * 2) / 3));
                        //Making imageview to scale center crop
                        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        TextView tvtitle = view.findViewById(R.id.titlenews);
                        TextView tvdate = view.findViewById(R.id.newsdate);
                        TextView tvpaper = view.findViewById(R.id.papername);
                        TextView tvdetail = view.findViewById(R.id.detail);
                        strURL = newsdata.getImglink();
                        // title and detail are fields so that goshare can use the title of the
                        // most recently bound row.
                        title = newsdata.getTitle();
                        tvtitle.setText(title);
                        String ndate = newsdata.getNewsdate();
                        tvdate.setText(ndate);
                        String paper = newsdata.getPapername();
                        tvpaper.setText(paper);
                        detail = newsdata.getDescription();
                        tvdetail.setText(detail);

                        // An empty image link loads the bundled drawable instead of a URL.
                        if (strURL.equals(""))
                            Glide.with(NewsDetailActivity.this)
                                    .load(R.drawable.me)
                                    .thumbnail(0.5f)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgView);
                        else
                            Glide.with(NewsDetailActivity.this)
                                    .load(strURL)
                                    .thumbnail(0.5f)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgView);

                        tvpaper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(newsdata.getLink()));
                                // The browser intent is built on every tap but only started when
                                // the link is non-empty.
                                if (!newsdata.getLink().equals(""))
                                    startActivity(intent);

                            }
                        });
                        // Hides the spinner once the matching row binds. If no record carries this
                        // nid, the spinner stays visible.
                        pbar.setVisibility(View.GONE);

                    }

                };
        listView.setAdapter(adapter);
    }

    /**
     * Starts a new copy of this screen for nid + 1, so -5 becomes -4, with posi + 1 and the same
     * countnews. This instance stays on the back stack beneath it.
     */
    public void gonext(View v) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("nid", nid + 1);
        intent.putExtra("posi", posi + 1);
        intent.putExtra("countnews", countnews);
        startActivity(intent);
    }

    /**
     * The shared text is the bound title, then a fixed line, then a store link built from this
     * app's package name. title stays null until a row has been bound.
     */
    public void goshare(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n***\n From App of Education Minister (Rajasthan) Pro.Sample Person \n https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share with...."));
    }

    /**
     * Mirrors gonext but moves to nid - 1, so -5 becomes -6, and passes posi - 1.
     */
    public void gopre(View v) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("nid", nid - 1);
        intent.putExtra("posi", posi - 1);
        intent.putExtra("countnews", countnews);
        startActivity(intent);
    }
    /**
     * Uses the same chooser flow as the list screen's feedback mail, with a toast when no app can
     * handle it.
     */
    public void sendmail(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Pro. " + getString(R.string.app_name) + " App");
        i.putExtra(Intent.EXTRA_TEXT, "Please write your feedback here.......");
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's listener; this screen registers no other listener.
        adapter.cleanup();
    }

    /**
     * Neither calls super nor finishes. It starts a new NewsActivity on top, so the detail screens
     * stay on the stack below it.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }
}
