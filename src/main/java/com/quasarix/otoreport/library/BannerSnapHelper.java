package com.quasarix.otoreport.library;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps the banner nearest to the centre into the centre when a fling or drag ends.
 */
public class BannerSnapHelper extends LinearSnapHelper {
}
