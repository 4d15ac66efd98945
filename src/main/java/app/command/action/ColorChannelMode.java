/*
 * Five modes: displaying an attribute, or changing the R, G, B or A value.
 */
package app.command.action;

public enum ColorChannelMode {

  DISPLAY_ATTRIBUTE,

  CHANGE_R_VALUE,

  CHANGE_G_VALUE,

  CHANGE_B_VALUE,

  CHANGE_A_VALUE
}
