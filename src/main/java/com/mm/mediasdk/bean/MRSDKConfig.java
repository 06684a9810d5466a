/*
 * Immutable recorder settings made through Builder. The preview size is required by the Builder's
 * constructor, and the buffing and whitening types stay 0 unless they are set.
 */
package com.mm.mediasdk.bean;

import com.core.glcore.config.Size;

/**
 * Recorder settings: the preview size and the skin buffing and whitening filter types.
 */
public final class MRSDKConfig {
    private final Size previewSize;
    private final int buffingType;
    private final int whiteningType;

    /**
     * Values are copied from the builder at build time, so later builder calls do not change a
     * config that is already built.
     */
    private MRSDKConfig(Builder builder) {
        previewSize = builder.previewSize;
        buffingType = builder.buffingType;
        whiteningType = builder.whiteningType;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getBuffingType() {
        return buffingType;
    }

    public int getWhiteningType() {
        return whiteningType;
    }

    public static final class Builder {
        private final Size previewSize;
        private int buffingType;
        private int whiteningType;

        /**
         * The size is stored as given, and null is not checked here.
         */
        public Builder(Size previewSize) {
            this.previewSize = previewSize;
        }

        public Builder setBuffingType(int buffingType) {
            this.buffingType = buffingType;
            return this;
        }

        public Builder setWhiteningType(int whiteningType) {
            this.whiteningType = whiteningType;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several configs with
         * different types.
         */
        public MRSDKConfig build() {
            return new MRSDKConfig(this);
        }
    }
}
