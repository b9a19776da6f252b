/*
 * Seven column type constants: six value kinds plus NONE.
 */
package com.selsavan.federated.agent.model;

public enum DomoColumnType {
  STRING,
  DECIMAL,
  LONG,
  DOUBLE,
  DATE,
  DATETIME,
  NONE
}
