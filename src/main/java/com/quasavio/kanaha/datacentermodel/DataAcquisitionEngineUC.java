package com.quasavio.kanaha.datacentermodel;

/**
 * The DCM queries the data acquisition engine and its drivers use.
 */
public interface DataAcquisitionEngineUC extends CommonUC {
}
