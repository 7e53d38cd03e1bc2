/*
 * JSON body for the card-number call; Gson reads its package-private fields by reflection.
 */
package com.zenvetia.license.sdk.pp;

public class UpdateCardNumber {
    String salesforceAccount;
    int cardNumber;
}
