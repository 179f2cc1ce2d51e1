/*
 * Builds a labelled input row from one inflated layout: an optional left icon and label, an edit
 * field, an optional right icon, an optional copy button and a bottom divider. The attribute
 * constructor fills the configuration fields before calling initView, which reads them once, so
 * changing those fields later does not touch the views. When a right drawable is set, the shared
 * textWatcher shows that icon only while the field holds text. Callers can detach that watcher or
 * add their own change callback, and the copy button hands the current text to a registered
 * OnCopyListener.
 */
package com.privador.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privador.library.widget.shape.widget.CustomEditText;

import com.nanjg.nfgy.R;

import app.util.DensityUtil;

public class BarEditBar extends RelativeLayout {
    private TextView leftTextView;
    private ImageView leftImg;
    private CustomEditText editText;
    private ImageButton rightImg;
    private String leftText;//左边标题
    private String inputType;//内容输入类型
    private String hintText;//内容为空时显示文字
    private Drawable leftDrawable;
    private Drawable rightDrawable;
    private boolean isLine;//显示底部分割线
    private int leftTextMinWidth;
    /**
     * Used to build a LengthFilter, so anything typed, pasted or set in code past this many
     * characters is cut off.
     */
    private int inputMaxLength = 1000;
    /**
     * Handed to setTextSize on both the label and the input. With a bare number, setTextSize
     * treats the value as sp.
     */
    private int textSize = 14;
    private View copyBtn;//复制
    private boolean isCopy;//是否打开复制按钮
    private View lineView;
    public OnTextChangeListener textChangeListener;
    /**
     * Read when the copy button is clicked, so it can be set at any time after construction.
     */
    public OnCopyListener mOnCopyListener;

    //输入内容变化时控制右边图标显示
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
              /*根据s.length()控制清空按钮显示/隐藏*/
            if (s.toString().length() > 0) {

                rightImg.setVisibility(View.VISIBLE);
            } else {

                rightImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Here the attribute fields keep their defaults (null, false, 0; 1000 characters and 14 sp for
     * the input), and initView builds the row from those.
     */
    public BarEditBar(Context context) {
        super(context);
        initView(context);

    }

    /**
     * Reads the EditBar attributes before inflating. The defaults differ from the one-argument
     * constructor's: here the divider is on and the label's minimum width is 80, while there they
     * are off and 0.
     */
    public BarEditBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditBar);
        //自定义属性
        leftText = typedArray.getString(R.styleable.EditBar_lable_eb);
        inputType = typedArray.getString(R.styleable.EditBar_input_type_eb);
        hintText = typedArray.getString(R.styleable.EditBar_hint_eb);
        leftDrawable = typedArray.getDrawable(R.styleable.EditBar_left_src_eb);
        rightDrawable = typedArray.getDrawable(R.styleable.EditBar_right_src_eb);
        isLine = typedArray.getBoolean(R.styleable.EditBar_is_line_eb, true);
        isCopy = typedArray.getBoolean(R.styleable.EditBar_is_copy_eb, false);
        // getDimension returns pixels as a float, and the cast truncates it. A missing attribute
        // yields the fallback 80 as-is, meaning 80 pixels.
        leftTextMinWidth = (int) typedArray.getDimension(R.styleable.EditBar_lable_min_width_eb, 80);
        inputMaxLength = typedArray.getInt(R.styleable.EditBar_max_length_input_eb, 1000);
        // Read as a plain integer rather than a dimension, so "18" in XML becomes 18 sp when
        // applied later.
        textSize = typedArray.getInt(R.styleable.EditBar_text_size_eb, 14);
        typedArray.recycle();//一定要调用recycle()方法, 以重用
        initView(context);
    }

    public EditText getEditText() {
        return editText;
    }

    //获取编辑框内容
    public String getInputValue() {
        // isEmptyValue and the copy button both go through this method, so they see whatever
        // DensityUtil.getText returns for the field.
        return DensityUtil.getText(editText);
    }

    /*
     * 人为定义控制手势拦截冲突的方法
     * true表示不拦截，交由子view处理   false表示父view进行拦截
     * */
    public void isInputEable() {
        //当为false表示父布局自己处理MotionEvent事件，即自己首先拦截事件，这样子View就接收不到该事件了

        editText.setOnTouchListener((v, event) -> {
            // getParent here is this bar's parent. Returning true consumes every touch on the
            // field, so taps no longer move focus or the cursor there.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        });
        // Together with the consuming touch listener, this leaves the field display-only, while
        // setInputValue can still change its text.
        editText.setFocusable(false);
    }

    //移除文本改变监听
    public BarEditBar removeEditTextChangedListener() {

        editText.removeTextChangedListener(textWatcher);
        // After detaching, the right icon is forced visible and stays visible whatever the
        // content. Removing a watcher that was never added has no effect.
        rightImg.setVisibility(View.VISIBLE);
        return this;
    }

    /*监听输入框内容改变*/
    public void setEditTextChangeListener(final OnTextChangeListener listener) {
        // Each call adds another watcher and none are removed. Calling this twice therefore fires
        // the callback twice per edit, and setInputValue from code triggers it too.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextChange();
                }
            }
        });

    }

    //设置输入框光标位置
    public void setEditTextSelection(int position) {
        // EditText throws IndexOutOfBoundsException when position is negative or greater than the
        // current text length.
        editText.setSelection(position);
    }

    //设置输入框颜色字体颜色
    public void setInputColor(int color) {
        editText.setTextColor(color);
    }

    //输入框设置内容
    public void setInputValue(String content) {
        // The text passes through the length filter and fires attached watchers, so this can show
        // or hide the right icon.
        editText.setText(content);
    }


    //左边文字颜色
    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    /*设置右边图标监听*/
    public void setOnRightImgClickListener(OnClickListener listener) {

        rightImg.setOnClickListener(listener);
    }

    //界面初始化
    public void initView(Context context) {

        // Inflated with a null root, so the layout root's own width and height are dropped.
        // addView then gives it RelativeLayout's default wrap_content params.
        View view = View.inflate(context, R.layout.bar_edit_bar, null);


        editText = view.findViewById(R.id.editText);
        editText.setHint(hintText);//内容为空时显示文字
        editText.setTextSize(textSize);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});//输入框最长输入字符数
        //设置输入类型
        if (inputType != null) {
            //密码
            if (inputType.equals("password")) {
                // Only masks the shown characters. The input type is left as the layout sets it,
                // whereas the other two branches set it explicitly.
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                //数字
            } else if (inputType.equals("number")) {
                // Digits only, since no signed or decimal flag is added.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                //默认输入
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        } else {
            //默认输入
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }


        //左边描述
        leftTextView = view.findViewById(R.id.lable);
        // setMinWidth takes pixels, matching the truncated dimension read in the constructor.
        leftTextView.setMinWidth(leftTextMinWidth);//最小宽度
        leftTextView.setText(leftText);
        leftTextView.setTextSize(textSize);

        //左边图片
        leftImg = view.findViewById(R.id.left_img);
        if (leftDrawable == null) {
            leftImg.setVisibility(GONE);
        } else {
            leftImg.setImageDrawable(leftDrawable);
        }


        //右边图片
        rightImg = view.findViewById(R.id.right_img);
        if (rightDrawable == null) {
            rightImg.setVisibility(GONE);
        } else {
            rightImg.setImageDrawable(rightDrawable);
            // Without a right drawable this watcher is never attached, so the icon stays hidden
            // whatever is typed.
            editText.addTextChangedListener(textWatcher);//输入框内容变化监听
        }
        lineView = view.findViewById(R.id.line_view);

        if (!isLine) {
            // INVISIBLE keeps the divider's space in the row, unlike GONE.
            lineView.setVisibility(INVISIBLE);
        }


        copyBtn = view.findViewById(R.id.copy_btn);
        copyBtn.setVisibility(isCopy ? View.VISIBLE : View.GONE);
        copyBtn.setOnClickListener(v -> {
            if (mOnCopyListener != null) {
                mOnCopyListener.onCopy(getInputValue());
            }
        });


        // Runs before any outside listener can exist. With a right drawable, it fires textWatcher
        // with empty text, which hides the icon.
        setInputValue("");
        addView(view);
    }

    //判断输入是否为空
    public boolean isEmptyValue() {
        // True for null or zero length. Whitespace counts as content unless getInputValue strips
        // it.
        return TextUtils.isEmpty(getInputValue());

    }

    //输入内容发生改变时监听
    public interface OnTextChangeListener {
        void onTextChange();
    }

    //复制监听
    public interface OnCopyListener {
        void onCopy(String value);
    }


    public void setOnCopyListener(OnCopyListener mOnCopyListener) {
        this.mOnCopyListener = mOnCopyListener;
    }
}
