/*
 * Drives the password-reset screen: the e-mail field feeds the view model, and the view model's
 * email, loading and state LiveData drive the field, a loading dialog, error snackbars and a
 * success dialog. The view holder builds the layout in onCreateView, where the click and text
 * listeners are attached, while d fetches the view model and registers the observers. Every
 * view-model access goes through getViewModelForgotPassword, which throws until d has assigned the
 * field. A successful state shows a dialog whose button goes to sign-in, as the toolbar back
 * button does, and failed states go through common handling first, then the screen's own checks.
 */
package com.alrelin.veepnnew.presentation.authorization.forgotpassword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.alrelin.veepnnew.EditTextKt;
import com.alrelin.veepnnew.domain.global.ErrorCodes;
import com.alrelin.veepnnew.domain.global.models.ErrorModel;
import com.alrelin.veepnnew.domain.validation.ValidationErrors;
import com.alrelin.veepnnew.presentation.global.base.BaseFragment;
import com.alrelin.veepnnew.presentation.global.custom_view.dialogs.BaseAppDialog;
import com.ralvidor.connect.R;

import java.util.HashMap;
import java.util.List;

import org.a.a.e_2;

public final class ForgotPasswordFragment extends BaseFragment {
   /**
    * Created lazily, maps view id to the found view, and is emptied in clearViewCache when the
    * view is destroyed.
    */
   private HashMap viewCache;
   /**
    * Assigned only in d and read through getViewModelForgotPassword, which throws while it is
    * still null.
    */
   private ForgotPasswordViewModel viewModelForgotPassword;
   /**
    * Created once in the constructor and kept across view recreations, with createView called
    * again on each onCreateView that has a context.
    */
   private final ForgotPasswordViews viewHolder;

   /**
    * Static bridges like this one let the anonymous listeners and observers below call private
    * members of the fragment.
    */
   public static final void goToSignIn(ForgotPasswordFragment fragment) {
      fragment.startAuthorization();
   }

   public static final void onStateChanged(ForgotPasswordFragment fragment, ForgotPasswordViewModel.ForgotPasswordState state) {
      fragment.handleState(state);
   }

   public static final void onEmailChanged(ForgotPasswordFragment fragment, String it) {
      fragment.setEmailText(it);
   }

   /**
    * A success hides any custom toast before showing the dialog. Otherwise a null error list is
    * ignored, and handleErrors runs only when the base class's handleCommonErrors reports that it
    * did not handle the list.
    */
   private final void handleState(ForgotPasswordViewModel.ForgotPasswordState state) {
      if(state.isSuccess()) {
         this.hideCustomToast();
         this.showSuccessDialog();
      } else {
         List<ErrorModel> errors = state.getErrors();
         if(errors != null && !this.handleCommonErrors(errors)) {
            this.handleErrors(errors);
         }

      }
   }

   private final void observeViewModel() {
      // The back button and the success dialog both leave through goToSignIn, so both use the same
      // navigation action.
      this.viewHolder.getToolbar().getBackButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ForgotPasswordFragment.goToSignIn(ForgotPasswordFragment.this);
         }
      });
      this.viewHolder.getSendButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Sends the request with the e-mail the view model already holds; the field is not
            // read here, because the text listener below keeps the view model up to date.
            ForgotPasswordFragment.getViewModelForgotPassword(ForgotPasswordFragment.this).resetPassword();
         }
      });
      // Passes every change of the e-mail field to the view model
      final class EmailInputListener extends Lambda implements Function1 {
         EmailInputListener() {
            // Arity 1 tells the Kotlin Lambda base that invoke takes one argument.
            super(1);
         }

         @Override
         public Object invoke(Object value) {
            // The untyped Function1 entry point casts to String and returns Unit, as a Kotlin
            // callback must.
            this.onEmailInput((String)value);
            return Unit.INSTANCE;
         }

         public final void onEmailInput(String it) {
            // Throws if the text callback ever passes null, before the view model sees the value.
            Intrinsics.checkParameterIsNotNull(it, "it");
            ForgotPasswordFragment.getViewModelForgotPassword(ForgotPasswordFragment.this).setEmail(it);
         }
      }
      EditText emailInput = this.viewHolder.getEmailInput();
      EditTextKt.onTextChanged(emailInput, new EmailInputListener());
   }

   /**
    * Binds the e-mail field to the view model and subscribes to its three LiveData values; it is
    * called from d and needs the view holder's views to exist already.
    */
   private final void createDismissListener() {
      // Seeds the field with the view model's current e-mail right away, before any observer
      // delivers a value.
      this.viewHolder.getEmailInput().setText((CharSequence)ForgotPasswordFragment.getViewModelForgotPassword(this).getEmail().getValue());
      // Observers are tied to the fragment's own lifecycle, not the view's, and each of them skips
      // null values.
      ForgotPasswordFragment.getViewModelForgotPassword(this).getEmail().observe(this, new Observer<String>() {
         @Override
         public final void onChanged(String it) {
            if(it != null) {
               ForgotPasswordFragment.onEmailChanged(ForgotPasswordFragment.this, it);
            }

         }
      });
      ForgotPasswordFragment.getViewModelForgotPassword(this).getLoading().observe(this, new Observer<Boolean>() {
         @Override
         public final void onChanged(Boolean it) {
            if(it != null) {
               // True goes through handleSuccess to onRequestComplete, which shows the loading
               // dialog; false hides it.
               if(it) {
                  ForgotPasswordFragment.handleSuccess(ForgotPasswordFragment.this);
               } else {
                  ForgotPasswordFragment.hideLoading(ForgotPasswordFragment.this);
               }
            }

         }
      });
      ForgotPasswordFragment.getViewModelForgotPassword(this).getState().observe(this, new Observer<ForgotPasswordViewModel.ForgotPasswordState>() {
         @Override
         public final void onChanged(ForgotPasswordViewModel.ForgotPasswordState it) {
            if(it != null) {
               ForgotPasswordFragment.onStateChanged(ForgotPasswordFragment.this, it);
            }

         }
      });
   }

   private final void startAuthorization() {
      this.navigateToDestination(R.id.action_forgotPasswordFragment_to_signInFragment);
   }

   private final void showSuccessDialog() {
      this.showForgotPasswordDialog(new BaseAppDialog.ButtonClickListener() {
         @Override
         public void onButtonClick(DialogFragment dialog) {
            Intrinsics.checkParameterIsNotNull(dialog, "dialog");
            dialog.a();
            ForgotPasswordFragment.goToSignIn(ForgotPasswordFragment.this);
         }
      });
   }

   /**
    * Runs when loading turns true. It shows the loading dialog and clears the previous toast and
    * e-mail error before the new result arrives.
    */
   private final void onRequestComplete() {
      this.showLoadingDialog();
      this.hideCustomToast();
      this.viewHolder.showEmailError(false);
   }

   /**
    * The e-mail field is marked only for errors tagged with the e-mail field name. The snackbar is
    * shown for every error with whatever message it carries, even an empty one.
    */
   private final void showFieldError(ErrorModel error) {
      if(Intrinsics.areEqual(error.getField(), ValidationErrors.INSTANCE.getEmailField())) {
         this.viewHolder.showEmailError(true);
      }

      this.showErrorSnackbar(error.getMessage(), this.viewHolder.getRoot());
   }

   /**
    * Checks run in priority order and stop at the first match: no internet, then an empty-email
    * code anywhere in the list, then only the first error. For example, [invalid e-mail without
    * message, no internet] shows only the no-internet snackbar. A lone invalid e-mail without a
    * message gets the invalid-e-mail string from validateEmail.
    */
   private final void handleErrors(List<ErrorModel> errors) {
      if(!errors.isEmpty()) {
         if(!this.hasNoInternet(errors)) {
            if(!this.hasEmptyEmailError(errors)) {
               this.showFieldError(this.validateEmail(errors.get(0)));
            }

         }
      }
   }

   /**
    * Finds the first error with the empty-email code, marks the field as wrong and shows the
    * screen's own string in place of the error's message.
    */
   private final boolean hasEmptyEmailError(List<ErrorModel> errors) {
      ErrorModel emptyEmailError = null;
      for(ErrorModel error : errors) {
         if(error.getCode() == ValidationErrors.INSTANCE.getEmptyEmailCode()) {
            emptyEmailError = error;
            break;
         }
      }

      if(emptyEmailError == null) {
         return false;
      }

      this.viewHolder.showEmailError(true);
      String message = this.getString(R.string.error_email_is_empty_forgot_password);
      Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.error\u2026is_empty_forgot_password)");
      this.showErrorSnackbar(message, this.viewHolder.getRoot());
      return true;
   }

   /**
    * Same search as hasEmptyEmailError but for the no-internet code; it shows a snackbar and
    * leaves the e-mail field unmarked.
    */
   private final boolean hasNoInternet(List<ErrorModel> errors) {
      ErrorModel noInternetError = null;
      for(ErrorModel error : errors) {
         if(error.getCode() == ErrorCodes.INSTANCE.getNoInternetCode()) {
            noInternetError = error;
            break;
         }
      }

      if(noInternetError == null) {
         return false;
      }

      String message = this.getString(R.string.no_internet_connection);
      Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.no_internet_connection)");
      this.showErrorSnackbar(message, this.viewHolder.getRoot());
      return true;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // Builds the layout only while a context is attached, then wires the listeners and returns
      // the holder's root.
      Context ctx = this.getContext();
      if(ctx != null) {
         ForgotPasswordViews views = this.viewHolder;
         e_2.a_2 companion = e_2.a;
         Intrinsics.checkExpressionValueIsNotNull(ctx, "it");
         views.createView(e_2.a_2.a(companion, ctx, ctx, false, 4, null));
      }

      this.observeViewModel();
      return this.viewHolder.getRoot();
   }

   @Override
   public void d(Bundle savedInstanceState) {
      super.d(savedInstanceState);
      // The provider returns the same view model across configuration changes, so the entered
      // e-mail and the state survive a rotation.
      ViewModel viewModel = ViewModelProviders.of(this).get(ForgotPasswordViewModel.class);
      Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026ordViewModel::class.java)");
      this.viewModelForgotPassword = (ForgotPasswordViewModel)viewModel;
      // Must follow the assignment above, since the observers read the view model through
      // getViewModelForgotPassword.
      this.createDismissListener();
   }

   @Override
   public void onDestroyView() {
      // Hides the custom toast before the base class tears down the view.
      this.hideCustomToast();
      super.onDestroyView();
      this.clearViewCache();
   }

   // Fills in a message for an error that came without one
   private final ErrorModel validateEmail(ErrorModel error) {
      // Only errors with an empty message change. The error is updated in place and the same
      // object is returned, and codes other than empty or invalid e-mail keep an empty message.
      if(error.getMessage().length() == 0) {
         int code = error.getCode();
         String message;
         if(code == ValidationErrors.INSTANCE.getEmptyEmailCode()) {
            message = this.getString(R.string.error_email_is_empty_forgot_password);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.error\u2026is_empty_forgot_password)");
         } else if(code == ValidationErrors.INSTANCE.getInvalidEmailCode()) {
            message = this.getString(R.string.error_email_not_valid);
            Intrinsics.checkExpressionValueIsNotNull(message, "getString(R.string.error_email_not_valid)");
         } else {
            message = "";
         }

         error.setMessage(message);
      }

      return error;
   }

   /**
    * Looks up a view by id once per view lifetime and caches it. Returns null while there is no
    * root view, and a miss stores null, so that id is searched again next time.
    */
   @Override
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Called from onDestroyView, so views of a destroyed hierarchy are not handed out after the
    * view is recreated.
    */
   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Throws an uninitialized-property exception when the view model is still null, that is before
    * d has assigned it.
    */
   public static final ForgotPasswordViewModel getViewModelForgotPassword(ForgotPasswordFragment fragment) {
      ForgotPasswordViewModel viewModel = fragment.viewModelForgotPassword;
      if(viewModel == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModelForgotPassword");
      }

      return viewModel;
   }

   public static final void handleSuccess(ForgotPasswordFragment fragment) {
      fragment.onRequestComplete();
   }

   public static final void hideLoading(ForgotPasswordFragment fragment) {
      fragment.hideLoadingDialog();
   }

   /**
    * Skips setText when the field already shows the value, so an e-mail the user typed and the
    * view model echoed back does not rewrite the field or move its cursor.
    */
   private final void setEmailText(String newEmail) {
      if(!Intrinsics.areEqual(newEmail, this.viewHolder.getEmailInput().getText().toString())) {
         this.viewHolder.getEmailInput().setText((CharSequence)newEmail);
      }

   }

   public ForgotPasswordFragment() {
      this.viewHolder = new ForgotPasswordViews();
   }
}
