/*
 * Shows the articles under the allarticles node as a scrolling list and opens NewsDetailActivity
 * for a tapped row. onCreate first registers a live listener that keeps countstring equal to the
 * node's child count. It then binds a FirebaseListAdapter that fills each row's image, title,
 * date, paper and nid. A row tap hands that row's nid, the current count text and the row's
 * position to the detail screen. onDestroy detaches both the count listener and the adapter, and
 * Back restarts PagerActivity in a fresh task.
 */
package com.dormefen.apps;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

@SuppressLint("HandlerLeak")
public class NewsActivity extends AppCompatActivity {
    /**
     * Shared by every row: populateView reassigns it to the image view of the row being bound
     * before each load, so it only ever points at that row.
     */
    private ImageView imgView;

    private String strURL = "";
    Query recent;
    /**
     * Text form of the child count under allarticles. It is read at tap time and sent to the
     * detail screen as countnews.
     */
    String countstring = "0";
    private DatabaseReference articlesReference;
    private ValueEventListener countListener;
    private FirebaseListAdapter<NewsClass> adapter;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        EditText edittext = findViewById(R.id.editText);
        edittext.setVisibility(View.GONE);
        Button commentbutton = findViewById(R.id.sendBtn);
        commentbutton.setVisibility(View.GONE);
        ListView listView = findViewById(R.id.list);
        final ProgressBar pbar = findViewById(R.id.progressBar);
        // A one-element array so the anonymous listener can update the count, since a captured
        // local must be effectively final.
        final Long[] count = {0L};
        articlesReference = Utils.getDatabase().getReference("allarticles");
        // Fires once with the current data and again on every change under allarticles, so
        // countstring follows the live child count until onDestroy removes it.
        countListener = articlesReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("Count ", dataSnapshot.getChildrenCount() + "");
                count[0] = dataSnapshot.getChildrenCount();
                // countstring stays "0" until the first snapshot arrives, so a tap before then
                // passes "0" and the detail screen hides previous.
                countstring = String.valueOf(count[0]);
                Log.e("Count Long ", String.valueOf(count[0]));
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.e("The read failed: ", firebaseError.getMessage());
            }
        });
        FirebaseDatabase newsdatabase = Utils.getDatabase();
        // Without an orderBy call, the list reads at most the last 1000 children in key order,
        // while the count listener still counts every child.
        recent = newsdatabase.getReference("allarticles").limitToLast(1000);
        adapter =
                new FirebaseListAdapter<NewsClass>(
                        this, NewsClass.class, R.layout.one_news, recent) {
                    @Override
                    protected void populateView(View view, final NewsClass newsdata, final int position) {
                        imgView = view.findViewById(R.id.imagenews);
                        DisplayMetrics metrics = getApplication().getResources().getDisplayMetrics();
                        final int screenWidth = metrics.widthPixels;
                        // Each row image spans the screen width and is one third of it high: 1080
                        // px wide gives a 1080 by 360 box, and CENTER_CROP fills it by cropping
                        // the overflow.
                        imgView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 3));
                        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        TextView tvtitle = view.findViewById(R.id.titlenews);
                        TextView tvdate = view.findViewById(R.id.newsdate);
                        TextView tvpaper = view.findViewById(R.id.papername);
                        TextView nidholder = view.findViewById(R.id.nidholder);

                        strURL = newsdata.getImglink();
                        final String title = newsdata.getTitle();
                        tvtitle.setText(title);
                        final String ndate = newsdata.getNewsdate();
                        tvdate.setText(ndate);
                        final String paper = newsdata.getPapername();
                        tvpaper.setText(paper);
                        // Captured as final so the click listener below sends the same nid that
                        // this row shows in nidholder.
                        final Long nid = newsdata.getNid();
                        String nidstr = Long.toString(nid);
                        nidholder.setText(nidstr);

                        // An empty image link loads the bundled drawable instead of a URL. Both
                        // paths show a half-size thumbnail first and cache on disk.
                        if (strURL.equals(""))
                            Glide.with(NewsActivity.this)
                                    .load(R.drawable.me)
                                    .thumbnail(0.5f)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgView);
                        else
                            Glide.with(NewsActivity.this)
                                    .load(strURL)
                                    .thumbnail(0.5f)
                                    .crossFade()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgView);

                        // The listener is set again on every rebind, so a reused row view always
                        // opens the article it currently shows.
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                                intent.putExtra("nid", nid);
                                // Read when the tap happens, not when the row was bound, so it
                                // carries the newest count.
                                intent.putExtra("countnews", countstring);
                                intent.putExtra("posi", position);
                                startActivity(intent);
                            }
                        });
                        // Hides the spinner once any row binds. An empty node never binds a row,
                        // so the spinner then stays visible.
                        pbar.setVisibility(View.GONE);
                    }
                };
        listView.setAdapter(adapter);
    }

    /**
     * Opens a chooser for message/rfc822 handlers with the address, subject and body prefilled. If
     * no app can handle it, a short toast is shown instead. The View parameter fits Android's
     * layout onClick handler signature.
     */
    public void sendmail(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback from " + getString(R.string.app_name));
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
        // Both the live count listener and the adapter's listener must be detached, or they keep
        // firing after the activity ends.
        articlesReference.removeEventListener(countListener);
        adapter.cleanup();
    }

    /**
     * Does not call super. PagerActivity starts with NEW_TASK and CLEAR_TASK, which finishes every
     * activity in the current task, this one included, and makes PagerActivity the new root.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(this, PagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
