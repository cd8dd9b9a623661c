/* Stand-in for the Amazon Appstore in-app purchasing SDK (not the real one): called members only; the store behind it is billingstore.BillingStore, which answers unpaid. */
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
