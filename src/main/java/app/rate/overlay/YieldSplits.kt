package app.rate.overlay

import android.text.TextUtils

// Lazily yields each piece left in the splitter
fun yieldSplits(splitter: TextUtils.SimpleStringSplitter): Sequence<String> = sequence {
    // Consumes the splitter, so a second pass yields nothing.
    while (splitter.hasNext()) yield(splitter.next())
}
