package com.wellaren.util;

/** The statistics screen's name for a BackgroundTask. */
public abstract class LoadTask extends BackgroundTask {
}
