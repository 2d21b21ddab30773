package com.quasavio.kanaha.datacentermodel;

/**
 * Hands out the use-case facades of the data center model.
 */
public class UCFactory {

	/**
	 * Returns the facade the data acquisition engine reads the DCM through.
	 */
	public static DataAcquisitionEngineUC newDataAcquisitionEngineUC() {
		// A new facade on each call. Every facade rereads the file per query, so all of them
		// agree.
		return new DataAcquisitionEngineUCImpl();
	}
}
