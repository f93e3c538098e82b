/*
 * Declares no fields or methods, so an instance carries no data.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveDaily {
}
