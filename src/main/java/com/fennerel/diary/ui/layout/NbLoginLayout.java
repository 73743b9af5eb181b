/*
 * Builds the login screen in code. At the top is a centered slogan and logo. Below them, an
 * account block holds a row of six fixed labels, a 560-by-300 card with email and password fields
 * and a submit button, a sign-up button below the card, and a close icon on the card's top-right
 * corner. Each child is placed with RelativeLayout rules against its parent or an earlier sibling,
 * so a sibling must be created before any view anchored to it. The public fields expose the
 * widgets other code works with; decorative views stay local to the constructor.
 */
package com.fennerel.diary.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlavan.views.FreeEditText;
import com.evlavan.views.FreeLayout;
import com.evlavan.views.FreeTextButton;
import com.evlavan.views.FreeTextView;
import com.fennerel.diary.R;

public class NbLoginLayout extends FreeLayout
{
    /**
     * Wrap-content container under the logo block. Its size follows its children, so centering it
     * horizontally centers the labels row, the card, the sign-up button and the close icon as one
     * block.
     */
    public FreeLayout accountLayout;
    public FreeEditText accountEdit;
    public FreeEditText passwordEdit;
    public FreeTextButton submitButton;
    public FreeTextButton signupButton;
    public ImageView closeImage;

    /**
     * Row of six 85-wide labels, 510 in total, sitting above the login card; each label after the
     * first is anchored RIGHT_OF the one before it.
     */
    public FreeLayout testLayout;
    public FreeTextView fatherText;
    public FreeTextView motherText;
    public FreeTextView grandFatherText;
    public FreeTextView auntText;
    public FreeTextView passerbyText1;
    public FreeTextView passerbyText2;

    public NbLoginLayout(Context context)
    {
        super(context);
        setBackgroundResource(R.drawable.bg_login);

        // Full-size holder for the logo block and the account block; the login background drawable
        // set just above shows behind it.
        FreeLayout frameLayout = addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FreeLayout logoLayout = frameLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the slogan and logo block 190 units down from the top edge.
        setMargin(logoLayout, 0, 190, 0, 0);

        ImageView slogan = logoLayout.addFreeView(new ImageView(context), 530, 72, new int[]{RelativeLayout.CENTER_HORIZONTAL});
        // Picks one of two slogan images at random on each construction. A draw of 0.7 gives
        // add_slogan1 and 0.3 gives add_slogan2. A draw of exactly 0.5 also gives add_slogan2,
        // because the test is strict.
        slogan.setImageResource(Math.random() > 0.5 ? R.drawable.add_slogan1 : R.drawable.add_slogan2);

        // Anchored BELOW the slogan, so the slogan must already be inside logoLayout when this
        // call runs; the 50 top margin set below spaces the two images.
        ImageView logo = logoLayout.addFreeView(new ImageView(context), 330, 62, new int[]{RelativeLayout.CENTER_HORIZONTAL}, slogan, new int[]{RelativeLayout.BELOW});
        logo.setImageResource(R.drawable.app_logo);
        setMargin(logo, 0, 50, 0, 0);

        // Anchored BELOW logoLayout; both are children of frameLayout, which a RelativeLayout
        // anchor requires.
        accountLayout = frameLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, logoLayout, new int[]{RelativeLayout.BELOW});
        setMargin(accountLayout, 0, 10, 0, 0);

        testLayout = accountLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The first label has no anchor and sits at the left edge of testLayout; the next five
        // chain RIGHT_OF the previous one.
        fatherText = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT);
        fatherText.setTextColor(0xFF328CFA);
        fatherText.setGravity(Gravity.CENTER);
        fatherText.setTextSizeFitResolution(40);
        fatherText.setText("爸爸");

        motherText = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT, fatherText, new int[]{RelativeLayout.RIGHT_OF});
        motherText.setTextColor(0xFF328CFA);
        motherText.setGravity(Gravity.CENTER);
        motherText.setTextSizeFitResolution(40);
        motherText.setText("媽媽");

        grandFatherText = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT, motherText, new int[]{RelativeLayout.RIGHT_OF});
        grandFatherText.setTextColor(0xFF328CFA);
        grandFatherText.setGravity(Gravity.CENTER);
        grandFatherText.setTextSizeFitResolution(40);
        grandFatherText.setText("爺爺");

        auntText = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT, grandFatherText, new int[]{RelativeLayout.RIGHT_OF});
        auntText.setTextColor(0xFF328CFA);
        auntText.setGravity(Gravity.CENTER);
        auntText.setTextSizeFitResolution(40);
        auntText.setText("姑姑");

        passerbyText1 = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT, auntText, new int[]{RelativeLayout.RIGHT_OF});
        passerbyText1.setTextColor(0xFF328CFA);
        passerbyText1.setGravity(Gravity.CENTER);
        passerbyText1.setTextSizeFitResolution(40);
        passerbyText1.setText("路人");

        // Shows the same text as passerbyText1.
        passerbyText2 = testLayout.addFreeView(new FreeTextView(context), 85, ViewGroup.LayoutParams.WRAP_CONTENT, passerbyText1, new int[]{RelativeLayout.RIGHT_OF});
        passerbyText2.setTextColor(0xFF328CFA);
        passerbyText2.setGravity(Gravity.CENTER);
        passerbyText2.setTextSizeFitResolution(40);
        passerbyText2.setText("路人");

        // The card's height of 300 is exactly the three 100-tall rows stacked inside it: email,
        // password and submit.
        FreeLayout loginLayout = accountLayout.addFreeView(new FreeLayout(context), 560, 300, testLayout, new int[]{RelativeLayout.BELOW});
        loginLayout.setBackgroundColor(0xFFF1F0F5);

        FreeLayout emailLayout = loginLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 100);

        // 40-square icon, vertically centered in the 100-tall row and inset 20 from the left.
        ImageView iconEmail = emailLayout.addFreeView(new ImageView(context), 40, 40, new int[]{RelativeLayout.CENTER_VERTICAL});
        iconEmail.setImageResource(R.drawable.icon_email);
        setMargin(iconEmail, 20, 0, 0, 0);

        // MATCH_PARENT width combined with RIGHT_OF the icon lets the field fill the rest of the
        // row after the icon and its margin.
        accountEdit = emailLayout.addFreeView(new FreeEditText(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, iconEmail, new int[]{RelativeLayout.RIGHT_OF});
        accountEdit.setTextColor(0xFF000000);
        accountEdit.setHint("Email");
        accountEdit.setGravity(Gravity.CENTER_VERTICAL);
        accountEdit.setTextSizeFitResolution(40);
        accountEdit.setSingleLine();
        // A transparent color replaces the field's default background drawable, so the field
        // blends into the card's gray.
        accountEdit.setBackgroundColor(Color.TRANSPARENT);
        setMargin(accountEdit, 10, 0, 0, 0);

        // 1-tall gray separator. Like the password row, it is anchored below the email row, so it
        // overlaps the password row's top edge instead of pushing it down, and the card keeps its
        // 300 height.
        FreeLayout splitLayout = loginLayout.addFreeView(new FreeLayout(context), 520, 1, emailLayout, new int[]{RelativeLayout.BELOW});
        splitLayout.setBackgroundColor(0xFFB3B3B3);

        FreeLayout passwordLayout = loginLayout.addFreeView(new FreeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, 100, emailLayout, new int[]{RelativeLayout.BELOW});

        ImageView iconPassword = passwordLayout.addFreeView(new ImageView(context), 40, 40, new int[]{RelativeLayout.CENTER_VERTICAL});
        iconPassword.setImageResource(R.drawable.icon_password);
        setMargin(iconPassword, 20, 0, 0, 0);

        // Mirrors the email row: the icon sits at the left and the field fills the remaining
        // width.
        passwordEdit = passwordLayout.addFreeView(new FreeEditText(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_VERTICAL}, iconPassword, new int[]{RelativeLayout.RIGHT_OF});
        passwordEdit.setSingleLine();
        passwordEdit.setTextColor(0xFF000000);
        passwordEdit.setHint("密碼");
        // The password variation only takes effect inside the text class, so both flags are
        // combined; typed characters are shown masked.
        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
        passwordEdit.setTextSizeFitResolution(40);
        passwordEdit.setBackgroundColor(Color.TRANSPARENT);
        setMargin(passwordEdit, 10, 0, 0, 0);

        // Sits below the password row and fills the last 100 of the card's 300.
        submitButton = loginLayout.addFreeView(new FreeTextButton(context), ViewGroup.LayoutParams.MATCH_PARENT, 100, passwordLayout, new int[]{RelativeLayout.BELOW});
        submitButton.setTextColor(0xFFFFFFFF);
        submitButton.setTextSizeFitResolution(40);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setText("登入");
        submitButton.setBackgroundResource(R.drawable.round_blue_background2);

        // Anchored below the login card with a 30 gap; it can use the card as an anchor because
        // both share accountLayout as parent.
        signupButton = accountLayout.addFreeView(new FreeTextButton(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL}, loginLayout, new int[]{RelativeLayout.BELOW, RelativeLayout.ALIGN_RIGHT});
        signupButton.setTextColor(0xFF2244AA);
        signupButton.setTextSizeFitResolution(40);
        signupButton.setGravity(Gravity.CENTER);
        signupButton.setText("註冊新帳號");
        signupButton.setBackgroundColor(Color.TRANSPARENT);
        setMargin(signupButton, 0, 30, 0, 0);

        // Aligned to the card's top and right edges. The -45 top margin lifts this 55-tall icon so
        // that only 10 units of it overlap the card.
        closeImage = accountLayout.addFreeView(new ImageView(context), 55, 55, loginLayout, new int[]{RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_TOP});
        closeImage.setImageResource(R.drawable.icon_remove);
        setMargin(closeImage, 0, -45, 0, 0);
    }
}
