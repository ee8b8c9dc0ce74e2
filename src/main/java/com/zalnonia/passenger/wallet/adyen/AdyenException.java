/*
 * Checked exception that carries a message and its underlying cause.
 */
package com.zalnonia.passenger.wallet.adyen;

public class AdyenException extends Exception {

  public AdyenException(String exception, Throwable throwable){
    super(exception, throwable);
  }
}
