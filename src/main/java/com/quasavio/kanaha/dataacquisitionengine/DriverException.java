package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.exception.KanahaApplicationException;

/**
 * Driver errors are signaled using this exception. 
 * It carries an error code and the metric context, and
 * optionally a nested exception giving more details.
 */
public class DriverException extends KanahaApplicationException {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public DriverException(MetricContext context, Throwable nested) {
        // Any throwable becomes the nested cause under the generic driver error code.
        super(ErrorCode.daeDriverException, context.toString());
        setNestedException(nested);
    }
    
    public DriverException(MetricContext context, ErrorCode error) {
        super(error, context.toString());
    }
    
    public DriverException(ErrorCode error, String[] params) {
        super(error, params);
    }

}
