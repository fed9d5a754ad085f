package com.dortevel.master.common;

/**
 * Base of the tab-page screens (fragment.tabscreen): a screen page that is built and filled like
 * every other screen.
 */
public class ScreenFragment extends ScreenFragment2 {
}
