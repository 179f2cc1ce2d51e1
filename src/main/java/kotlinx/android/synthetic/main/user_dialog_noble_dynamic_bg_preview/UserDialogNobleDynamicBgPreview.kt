// Stands in for the view accessors that Kotlin Android Extensions generated for the layout
// user_dialog_noble_dynamic_bg_preview (kotlinx.android.synthetic; the plugin is gone from Kotlin 2).
package kotlinx.android.synthetic.main.user_dialog_noble_dynamic_bg_preview

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.nanjg.nfgy.R
import net.lucode.hackware.magicindicator.MagicIndicator

val Fragment.viewPager: ViewPager2
    get() = requireView().findViewById(R.id.viewPager)

val Fragment.indicator: MagicIndicator
    get() = requireView().findViewById(R.id.indicator)
