/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.welneren.welneren.paytm;

public class Head {
}
