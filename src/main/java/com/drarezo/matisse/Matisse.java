package com.drarezo.matisse;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The album picker: {@code Matisse.from(fragment).choose(types, ...)...forResult(code)} opens
 * {@link MatisseActivity}; the fragment gets the chosen files' paths back
 * ({@link #obtainPathResult(Intent)}).
 */
public final class Matisse {

    static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    /** The paths picked, in the order they were picked. */
    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    /**
     * @param mediaTypeExclusive whether pictures of several types may be picked together
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(fragment, mimeTypes);
    }

    /** The picker's settings, handed to {@link MatisseActivity} as extras. */
    public static final class SelectionCreator {
        private final Fragment fragment;
        private final Intent intent;

        SelectionCreator(Fragment fragment, Set<MimeType> mimeTypes) {
            this.fragment = fragment;
            intent = new Intent(fragment.getContext(), MatisseActivity.class);
            ArrayList<String> types = new ArrayList<>();
            for (MimeType type : mimeTypes) {
                types.add(type.mimeType);
            }
            intent.putStringArrayListExtra(MatisseActivity.EXTRA_MIME_TYPES, types);
        }

        /** Show the order of picking on each picked picture. */
        public SelectionCreator countable(boolean countable) {
            intent.putExtra(MatisseActivity.EXTRA_COUNTABLE, countable);
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            intent.putExtra(MatisseActivity.EXTRA_MAX, maxSelectable);
            return this;
        }

        /** Thumbnail size as a share of a grid cell. */
        public SelectionCreator thumbnailScale(float scale) {
            intent.putExtra(MatisseActivity.EXTRA_SCALE, scale);
            return this;
        }

        /** Only pictures are offered (videos never are here). */
        public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
            return this;
        }

        public SelectionCreator actionText(String text) {
            intent.putExtra(MatisseActivity.EXTRA_ACTION_TEXT, text);
            return this;
        }

        /** Offer a choice of the original file; this picker always hands back the original file. */
        public SelectionCreator originalEnable(boolean enable) {
            return this;
        }

        public SelectionCreator restrictOrientation(int orientation) {
            intent.putExtra(MatisseActivity.EXTRA_ORIENTATION, orientation);
            return this;
        }

        public void forResult(int requestCode) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
