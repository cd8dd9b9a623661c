/*
 * Names the six places the app can navigate to, from intro to the create-account dialog.
 */
package com.alrelin.veepnnew.presentation.global;

public enum NavigationType {
   INTRO,
   MAIN,
   SUBSCRIPTIONS,
   SIGN_IN,
   SIGN_UP,
   CREATE_ACCOUNT_DIALOG;
}
