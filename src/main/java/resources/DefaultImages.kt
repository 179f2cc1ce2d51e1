package resources

import com.nanjg.nfgy.R

object DefaultImages {
    @JvmField val defaultImage = R.drawable.default_image
    @JvmField val loadingImage = R.drawable.loading_image
    @JvmField val errorImage = R.drawable.error_image
}
