// Stand-in for ExoPlayer 1.x's extractor.ExtractorSampleSource (com.google.android.exoplayer.extractor),
// which Maven Central does not serve: only its failure for input no extractor recognises.
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public final class ExtractorSampleSource {

    private ExtractorSampleSource() {
    }

    public static final class UnrecognizedInputFormatException extends IOException {

        public UnrecognizedInputFormatException(String message) {
            super(message);
        }
    }
}
