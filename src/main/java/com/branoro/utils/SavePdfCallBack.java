package com.branoro.utils;

import java.util.List;

/**
 * Result of {@link PdfToPicUtil#pdfToPic2}: the gallery paths of the saved pages, empty on failure.
 */
public interface SavePdfCallBack {
    void resultCallback(List<String> result);
}
