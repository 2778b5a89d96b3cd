/*
 * Binds the login_form layout to typed fields: buttons, text input layouts with their edit texts,
 * a captcha image, a progress indicator, status and error texts, and ConstraintLayout Group
 * objects. inflate builds the tree and passes its root to bind. bind searches nineteen ids one
 * after another in a fixed order, throws at the first that is absent, and only then builds the
 * binding through the private constructor. Group objects are views in the tree, so they are found
 * by id like the other fields. All fields are final, so one binding serves one inflated tree for
 * its whole life.
 */
package ru.selrenia.s280356.luza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.selrenia.s280356.luza.R;

public final class LoginFormBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind's cast fails with ClassCastException for any
   * other root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton bRetry;

  @NonNull
  public final MaterialButton bSendPhone;

  @NonNull
  public final TextInputEditText etCaptcha;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputEditText etSMSCode;

  /**
   * The four Group fields are ConstraintLayout helpers: setting visibility on a Group applies it
   * to every view it references, and the layout lists those views rather than this class.
   */
  @NonNull
  public final Group gCaptchaGroup;

  @NonNull
  public final Group gInitError;

  @NonNull
  public final Group gLoading;

  @NonNull
  public final Group gPhoneNumberGroup;

  @NonNull
  public final ImageView ivCaptcha;

  @NonNull
  public final CircularProgressIndicator pbLoading;

  @NonNull
  public final TextInputLayout tilCaptcha;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextInputLayout tilSMSCode;

  @NonNull
  public final TextView tvCodeRequestError;

  @NonNull
  public final TextView tvCodeSent;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvPhoneTitle;

  @NonNull
  public final TextView tvSessionStartError;

  /**
   * Private and reached only from bind after all nineteen lookups succeeded, so no field is ever
   * null.
   */
  private LoginFormBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton bRetry,
      @NonNull MaterialButton bSendPhone, @NonNull TextInputEditText etCaptcha,
      @NonNull TextInputEditText etPhone, @NonNull TextInputEditText etSMSCode,
      @NonNull Group gCaptchaGroup, @NonNull Group gInitError, @NonNull Group gLoading,
      @NonNull Group gPhoneNumberGroup, @NonNull ImageView ivCaptcha,
      @NonNull CircularProgressIndicator pbLoading, @NonNull TextInputLayout tilCaptcha,
      @NonNull TextInputLayout tilPhone, @NonNull TextInputLayout tilSMSCode,
      @NonNull TextView tvCodeRequestError, @NonNull TextView tvCodeSent,
      @NonNull TextView tvLoading, @NonNull TextView tvPhoneTitle,
      @NonNull TextView tvSessionStartError) {
    this.rootView = rootView;
    this.bRetry = bRetry;
    this.bSendPhone = bSendPhone;
    this.etCaptcha = etCaptcha;
    this.etPhone = etPhone;
    this.etSMSCode = etSMSCode;
    this.gCaptchaGroup = gCaptchaGroup;
    this.gInitError = gInitError;
    this.gLoading = gLoading;
    this.gPhoneNumberGroup = gPhoneNumberGroup;
    this.ivCaptcha = ivCaptcha;
    this.pbLoading = pbLoading;
    this.tilCaptcha = tilCaptcha;
    this.tilPhone = tilPhone;
    this.tilSMSCode = tilSMSCode;
    this.tvCodeRequestError = tvCodeRequestError;
    this.tvCodeSent = tvCodeSent;
    this.tvLoading = tvLoading;
    this.tvPhoneTitle = tvPhoneTitle;
    this.tvSessionStartError = tvSessionStartError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Single-argument form: no parent, so no parent layout params and no attachment.
   */
  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; with false the inflater returns the layout root
    // itself, which is what bind needs to search and cast.
    View root = inflater.inflate(R.layout.login_form, parent, false);
    // addView is called on parent here, so a true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFormBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Every lookup sets id first, so when a view is absent id already names it, and the exit skips
    // all later lookups. Example: if the two buttons and three edit texts are present but
    // gCaptchaGroup is missing, the message names gCaptchaGroup and the thirteen later ids are
    // never searched.
    missingId: {
      id = R.id.bRetry;
      MaterialButton bRetry = ViewBindings.findChildViewById(rootView, id);
      if (bRetry == null) {
        break missingId;
      }

      id = R.id.bSendPhone;
      MaterialButton bSendPhone = ViewBindings.findChildViewById(rootView, id);
      if (bSendPhone == null) {
        break missingId;
      }

      id = R.id.etCaptcha;
      TextInputEditText etCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (etCaptcha == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etSMSCode;
      TextInputEditText etSMSCode = ViewBindings.findChildViewById(rootView, id);
      if (etSMSCode == null) {
        break missingId;
      }

      id = R.id.gCaptchaGroup;
      Group gCaptchaGroup = ViewBindings.findChildViewById(rootView, id);
      if (gCaptchaGroup == null) {
        break missingId;
      }

      id = R.id.gInitError;
      Group gInitError = ViewBindings.findChildViewById(rootView, id);
      if (gInitError == null) {
        break missingId;
      }

      id = R.id.gLoading;
      Group gLoading = ViewBindings.findChildViewById(rootView, id);
      if (gLoading == null) {
        break missingId;
      }

      id = R.id.gPhoneNumberGroup;
      Group gPhoneNumberGroup = ViewBindings.findChildViewById(rootView, id);
      if (gPhoneNumberGroup == null) {
        break missingId;
      }

      id = R.id.ivCaptcha;
      ImageView ivCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (ivCaptcha == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      CircularProgressIndicator pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tilCaptcha;
      TextInputLayout tilCaptcha = ViewBindings.findChildViewById(rootView, id);
      if (tilCaptcha == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tilSMSCode;
      TextInputLayout tilSMSCode = ViewBindings.findChildViewById(rootView, id);
      if (tilSMSCode == null) {
        break missingId;
      }

      id = R.id.tvCodeRequestError;
      TextView tvCodeRequestError = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeRequestError == null) {
        break missingId;
      }

      id = R.id.tvCodeSent;
      TextView tvCodeSent = ViewBindings.findChildViewById(rootView, id);
      if (tvCodeSent == null) {
        break missingId;
      }

      id = R.id.tvLoading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      id = R.id.tvPhoneTitle;
      TextView tvPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      id = R.id.tvSessionStartError;
      TextView tvSessionStartError = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionStartError == null) {
        break missingId;
      }

      // Reached only when none of the nineteen results was null.
      return new LoginFormBinding((ConstraintLayout) rootView, bRetry, bSendPhone, etCaptcha,
          etPhone, etSMSCode, gCaptchaGroup, gInitError, gLoading, gPhoneNumberGroup, ivCaptcha,
          pbLoading, tilCaptcha, tilPhone, tilSMSCode, tvCodeRequestError, tvCodeSent, tvLoading,
          tvPhoneTitle, tvSessionStartError);
    }
    // getResourceName returns the id's package:type/entry name for the message, and throws
    // Resources.NotFoundException if the id is not in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
