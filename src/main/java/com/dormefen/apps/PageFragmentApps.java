/*
 * Shows a grid of apps listed under the appsdatanew node, each with an Open or Install button. The
 * button depends on whether the package named by the entry's link is on the device. newInstance
 * stores the page number in the arguments that onCreate reads back. onCreateView binds a
 * FirebaseRecyclerAdapter whose populateViewHolder fills each card and checks installation through
 * appInstalledOrNot. It also wires the button and a card tap that opens a details dialog offering
 * the same action. onDestroyView releases the adapter's listener.
 */
package com.dormefen.apps;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class PageFragmentApps extends Fragment {

    private int mPage;

    /**
     * Key under which newInstance stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    private ProgressBar mProgressBar;
    private RecyclerView mAppsRecyclerView;
    private FirebaseRecyclerAdapter<AppsData, AppViewHolder> mFirebaseAdapter;

    private static final String TAG = "Apps Fragment";

    public static final String ANONYMOUS = "anonymous";

    FirebaseDatabase firebaseDatabase;

    /**
     * Database child whose entries fill the grid, each mapped to an AppsData.
     */
    public static final String APPS_CHILD = "appsdatanew";


    /**
     * The page number travels in the arguments Bundle, which Android keeps when it recreates the
     * fragment, whereas a constructor parameter would be lost.
     */
    public static PageFragmentApps newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragmentApps fragment = new PageFragmentApps();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is non-null only when the fragment came from newInstance or was given
        // arguments some other way; getInt returns 0 when the key is absent.
        mPage = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_apps, container, false);

        mProgressBar = view.findViewById(R.id.progressBar);
        mAppsRecyclerView = view.findViewById(R.id.messageRecyclerView);

         // The column count comes from an integer resource, so it can differ by screen
         // configuration.
         int numberOfColumns = getResources().getInteger(R.integer.grid_rows);
        mAppsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));

        // The adapter reads the whole appsdatanew node and maps each child to AppsData.
        // getInstance is static, so calling it through the firebaseDatabase field never reads that
        // field's value.
        mFirebaseAdapter = new FirebaseRecyclerAdapter<AppsData, AppViewHolder>(AppsData.class, R.layout.item_app, AppViewHolder.class, firebaseDatabase.getInstance().getReference().child(APPS_CHILD)) {
            @Override
            protected void populateViewHolder(final AppViewHolder viewHolder, final AppsData appsData, int position) {

                // Hides the spinner as soon as the first card binds; with no entries it stays
                // visible.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);

                viewHolder.appnameTextView.setText(appsData.getapp_name());
                viewHolder.appnameTextView.setVisibility(TextView.VISIBLE);

                // Both branches below replace this text with Open or Install.
                viewHolder.linkTextView.setText(appsData.getlink());

                // The link is treated as a package name. The check runs on every bind, so a card
                // rebound after an install or removal shows the new state.
                final boolean isAppInstalled = appInstalledOrNot(appsData.getlink());

                final String appname = appsData.getapp_name();
                final String linkname = appsData.getlink();
                final String detail = appsData.getdetail();
                final String iconname = appsData.geticon();

                // Installed: a filled Open button launches the package's launcher activity.
                if (isAppInstalled) {
                    viewHolder.linkTextView.setBackgroundResource(R.drawable.button_open);
                    viewHolder.linkTextView.setText("Open");
                    viewHolder.linkTextView.setTextColor(getResources().getColor(R.color.white));

                    viewHolder.linkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Open installed apps
                            PackageManager manager = getActivity().getPackageManager();
                            try {
                                Intent i = manager.getLaunchIntentForPackage(linkname);
                                // A package with no launcher activity yields null. The thrown
                                // NameNotFoundException is caught at once, so the tap then does
                                // nothing.
                                if (i == null) {
                                    throw new PackageManager.NameNotFoundException();
                                }
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                startActivity(i);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                        }
                    });
                } else {
                    //Install
                    viewHolder.linkTextView.setText("Install");
                    viewHolder.linkTextView.setTextColor(getResources().getColor(R.color.black));
                    viewHolder.linkTextView.setBackgroundResource(R.drawable.button_install);
                    viewHolder.linkTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    ("market://details?id=" + linkname));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getActivity(), "There is no app store installed.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Each card tap builds a new Dialog showing the name, detail and icon, with an
                // action button that matches the install state.
                viewHolder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(getActivity());
                        // Android requires window features to be requested before setContentView
                        // and throws if they are requested after content is added.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setContentView(R.layout.custom);

                        TextView text = dialog.findViewById(R.id.text);
                        TextView texta = dialog.findViewById(R.id.texta);
                        texta.setText(appname);
                        text.setText(detail);

                        final ImageView image = dialog.findViewById(R.id.image);
                        // The bundled icon shows at once and stays as the placeholder while Glide
                        // fetches the catalog image named by the icon field.
                        image.setImageResource(R.drawable.ic_right_green);
                        Glide.with(getActivity())
                                .load("http://apps-host.example/appzone/catalog/images/" + iconname + ".png")
                                .placeholder(R.drawable.ic_right_green)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(image);

                        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
                        // isAppInstalled was captured when the card was bound, so the dialog
                        // reflects the state at bind time, not at the tap.
                        if (isAppInstalled) {
                            dialogButton.setText("OPEN");
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Open installed apps
                                    PackageManager manager = getActivity().getPackageManager();
                                    try {
                                        Intent i = manager.getLaunchIntentForPackage(linkname);
                                        if (i == null) {
                                            throw new PackageManager.NameNotFoundException();
                                        }
                                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                                        startActivity(i);
                                    } catch (PackageManager.NameNotFoundException e) {

                                    }
                                }
                            });
                        } else {
                            dialogButton.setText("INSTALL");
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                            ("market://details?id=" + linkname));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(getActivity(), "There is no app store installed.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        Button cancelButton = dialog.findViewById(R.id.cancelButton);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                // A null icon name shows a default account drawable. Otherwise the icon name plus
                // .png is appended to the catalog image path.
                if (appsData.geticon() == null) {
                    viewHolder.appImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_account_circle_black_36dp));
                } else {
                    Glide.with(getContext())
                            .load("http://apps-host.example/appzone/catalog/images/" + appsData.geticon() + ".png")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.appImageView);
                }
            }
        };
        mAppsRecyclerView.setAdapter(mFirebaseAdapter);
        return view;
    }

    /** The next onCreateView makes a new adapter, so this one stops listening with its view. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFirebaseAdapter.cleanup();
    }

    /**
     * Asks PackageManager for the package's info: a normal return means it is installed, and
     * NameNotFoundException means it is absent.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The adapter is given this class rather than an instance and builds holders from it, which is
     * why it is public static with a View constructor. Its field initializers run after super(v)
     * has set itemView, so each lookup finds its view in the inflated item_app layout.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView appnameTextView = itemView.findViewById(R.id.appnameTextView);
        Button linkTextView = itemView.findViewById(R.id.linkTextView);
        ImageView appImageView = itemView.findViewById(R.id.appImageView);
        CardView card = itemView.findViewById(R.id.card_view);
        public AppViewHolder(View v) {
            super(v);
        }

    }
}
