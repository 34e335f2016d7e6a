package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.branoro.ccs.R;
import com.drarezo.viewer.DocumentFragment;
import com.drarezo.viewer.FileNotSupportException;
import com.tencent.tbs.reader.TbsFileInterfaceImpl;

import java.io.File;

/**
 * A PDF row of {@link PdfListAdapter}: the office reader shows the downloaded file (saved without
 * its extension) as a PDF inside a scroll view (id viewer_pdf_view).
 */
public class PdfDocumentFragment extends DocumentFragment {
    private ScrollView pdfView;
    private boolean readerOpened;

    @NonNull
    @Override
    protected FrameLayout onCreatedDocumentView(@NonNull ViewGroup container) {
        FrameLayout view = new FrameLayout(container.getContext());
        pdfView = new ScrollView(container.getContext());
        pdfView.setId(R.id.viewer_pdf_view);
        pdfView.addView(new FrameLayout(container.getContext()));
        view.addView(pdfView);
        return view;
    }

    @Nullable
    @Override
    public Intent getExtIntent() {
        return null;
    }

    @Override
    public void open(@NonNull File file, @Nullable String password, @Nullable String ext) {
        Bundle params = new Bundle();
        params.putInt("windowType", TbsFileInterfaceImpl.FILE_READER_WINDOW_TYPE_VIEW);
        params.putString("fileExt", "pdf");
        params.putString("filePath", file.getPath());
        closeReader();
        int code = TbsFileInterfaceImpl.getInstance().openFileReader(getContext(), params, (action, args, result) -> {
        }, (FrameLayout) pdfView.getChildAt(0));
        readerOpened = code == 0;
        hideLoading();
        if (mDocumentLoadListener != null) {
            if (code == 0) {
                mDocumentLoadListener.onDocumentLoaded(0);
            } else {
                mDocumentLoadListener.onError(file, "pdf", new FileNotSupportException("pdf"));
            }
        }
    }

    @Override
    public void onDestroy() {
        closeReader();
        super.onDestroy();
    }

    private void closeReader() {
        if (readerOpened) {
            TbsFileInterfaceImpl.getInstance().closeFileReader();
            readerOpened = false;
        }
    }

    @Override
    public void open(@NonNull File file) {
        open(file, null, null);
    }

    @Override
    public void open(@NonNull String path) {
        open(new File(path), null, null);
    }

    @Override
    public void open(@NonNull File file, @Nullable String password) {
        open(file, password, null);
    }

    @Override
    public void open(@NonNull String path, @Nullable String password) {
        open(new File(path), password, null);
    }

    @Override
    public void open(@NonNull String path, @Nullable String password, @Nullable String ext) {
        open(new File(path), password, ext);
    }
}
