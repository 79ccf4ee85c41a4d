package com.drarivio.ebookconverter;

import android.support.v4.app.Fragment;

/**
 * The web page that ConverterApp can hold; no page of this build shows one.
 */
public class FragmentWeb extends Fragment {
}
