/*
 * Holds three call counters, for output, input and internal calls, as plain int fields with
 * getters and setters.
 */
package com.obroro.cti.api.dtos;

public class JCdrStatisticsDto {

  private int outputCalls;
  private int inputCalls;
  private int internalCalls;


  /**
   * All three counters start at zero, the int default.
   */
  public JCdrStatisticsDto() {
  }

  /**
   * Arguments come in the order output, input, internal, matching the field order.
   */
  public JCdrStatisticsDto(int outputCalls, int inputCalls, int internalCalls) {

    this.outputCalls = outputCalls;
    this.inputCalls = inputCalls;
    this.internalCalls = internalCalls;
  }

  public int getOutputCalls() {
    return outputCalls;
  }

  public void setOutputCalls(int outputCalls) {
    this.outputCalls = outputCalls;
  }

  public int getInputCalls() {
    return inputCalls;
  }

  public void setInputCalls(int inputCalls) {
    this.inputCalls = inputCalls;
  }

  public int getInternalCalls() {
    return internalCalls;
  }

  public void setInternalCalls(int internalCalls) {
    this.internalCalls = internalCalls;
  }

  @Override
  public String toString() {
    return "JCdrStatisticsDto{" + "outputCalls=" + outputCalls + ", inputCalls=" + inputCalls
        + ", internalCalls=" + internalCalls + '}';
  }
}
