/*
 * Declares a tag item type that adds nothing to MSItem.
 */
package com.dortebex.mobile.mystrands.model;

public class MSTag extends MSItem {
}
