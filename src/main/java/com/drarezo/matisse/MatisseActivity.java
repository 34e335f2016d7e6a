/*
 * Builds a picker screen in code from the settings in the launching Intent. MediaStore image paths
 * of the requested MIME types fill paths, shown in a three-column GridView above an action button.
 * picked holds the selected paths in tap order. The adapter reads it to draw each cell's mark, the
 * click listener edits it, and the button returns it as the result under Matisse's selection key.
 */
package com.drarezo.matisse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album picker screen: a grid of the device's pictures of the asked types, newest first; a
 * tap picks or unpicks one (up to the maximum), the action button hands the picked paths back.
 */
public class MatisseActivity extends Activity {

    /**
     * Keys under which the Matisse builder stores the picker settings; onCreate reads each one
     * with a default for when it was never set.
     */
    static final String EXTRA_MIME_TYPES = "mimeTypes";
    static final String EXTRA_COUNTABLE = "countable";
    static final String EXTRA_MAX = "maxSelectable";
    static final String EXTRA_SCALE = "thumbnailScale";
    static final String EXTRA_ACTION_TEXT = "actionText";
    static final String EXTRA_ORIENTATION = "orientation";

    /**
     * Image paths in query order, newest first, filled once in onCreate before the adapter is
     * built.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Selected paths in tap order. A path's index plus one is the number shown in countable mode,
     * and this same list is handed back as the result.
     */
    private final ArrayList<String> picked = new ArrayList<>();
    private Button action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        // Defaults apply when the builder left a setting out: one pick, a check mark instead of
        // numbers, and thumbnails decoded at half a cell.
        int max = intent.getIntExtra(EXTRA_MAX, 1);
        boolean countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        float scale = intent.getFloatExtra(EXTRA_SCALE, 0.5f);
        loadPaths(intent.getStringArrayListExtra(EXTRA_MIME_TYPES));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Each square cell is a third of the screen width; for example, 1080 px gives 360 px
        // cells.
        int cell = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells keep their image and mark children, and getChildAt(0) and
                // getChildAt(1) below rely on that fixed order.
                FrameLayout item = (FrameLayout) convertView;
                if (item == null) {
                    item = new FrameLayout(MatisseActivity.this);
                    item.setLayoutParams(new GridView.LayoutParams(cell, cell));
                    ImageView image = new ImageView(MatisseActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.addView(image);
                    TextView mark = new TextView(MatisseActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xff1e88e5);
                    mark.setGravity(Gravity.CENTER);
                    item.addView(mark, new FrameLayout.LayoutParams(cell / 4, cell / 4, Gravity.END | Gravity.TOP));
                }
                String path = paths.get(position);
                // The decode size is the cell times the thumbnail share. For example, 360 px at
                // 0.5 loads 180 px images, which CENTER_CROP then scales to fill the cell.
                Glide.with(MatisseActivity.this).load(new File(path)).override((int) (cell * scale))
                        .into((ImageView) item.getChildAt(0));
                TextView mark = (TextView) item.getChildAt(1);
                int index = picked.indexOf(path);
                mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
                // In countable mode the mark shows the picking order, so the second path picked
                // shows 2; otherwise it shows a check mark. Unpicked cells hide the mark, so an
                // index of -1 never appears.
                mark.setText(countable ? String.valueOf(index + 1) : "\u2713");
                return item;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            // Tapping a picked path removes it. An unpicked path is added only while fewer than
            // max are picked, so taps at the limit do nothing.
            if (!picked.remove(path) && picked.size() < max) {
                picked.add(path);
            }
            // action is assigned below, before any tap can arrive. The button stays enabled only
            // while something is picked. Every cell is redrawn because removing a pick shifts the
            // numbers of the picks after it.
            action.setEnabled(!picked.isEmpty());
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });

        action = new Button(this);
        String text = intent.getStringExtra(EXTRA_ACTION_TEXT);
        // An empty or missing label falls back to the platform's OK string.
        action.setText(TextUtils.isEmpty(text) ? getString(android.R.string.ok) : text);
        action.setEnabled(false);
        action.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the grid take all the space left above the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadPaths(List<String> mimeTypes) {
        StringBuilder selection = new StringBuilder();
        // Builds one "mime_type=?" clause per type joined with OR, so two types give "mime_type=?
        // OR mime_type=?" with the types as arguments. A null or empty list leaves the selection
        // null, so every image is queried.
        for (int i = 0; mimeTypes != null && i < mimeTypes.size(); i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Images.Media.MIME_TYPE).append("=?");
        }
        String[] args = mimeTypes == null ? null : mimeTypes.toArray(new String[0]);
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection.length() == 0 ? null : selection.toString(),
                args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // The resolver may return null, in which case the loop adds nothing and the grid is
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // no readable album: an empty grid
        }
    }
}
