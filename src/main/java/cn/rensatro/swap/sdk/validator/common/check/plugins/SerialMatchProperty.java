/*
 * Lombok data holder that links an archival field to a piece field, each with a display name, plus
 * a boolean state.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import lombok.Data;

/**
 * @description: 流水号匹配属性
 **/
@Data
class SerialMatchProperty {

  /**
   * Prints the text after the last "-", so "f3-fawef-faefd-1234" prints "1234".
   */
  public static void main(String[] args) {
    String arid = "f3-fawef-faefd-1234";
    System.out.println(arid.substring(arid.lastIndexOf("-") + 1, arid.length()));
  }

  private boolean state;

  private String archivalField;

  private String archivalFieldName;

  private String pieceField;

  private String pieceFieldName;

}
