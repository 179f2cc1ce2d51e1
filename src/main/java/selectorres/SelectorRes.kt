package selectorres

import com.nanjg.nfgy.R

/** Colours of the crop screen's bars. */
object SelectorColors {
    @JvmField val defaultBarColor = R.color.selector_bar
    @JvmField val defaultTitleColor = R.color.selector_title
}

object SelectorStrings {
    @JvmField val cropTitle = R.string.crop_title
}

object SelectorDrawables {
    @JvmField val imagePlaceholder = R.drawable.img_loading_default_275_164
}
