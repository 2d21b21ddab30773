/*
 * Reports subscription failures as an application exception carrying an error code: wrapping a
 * cause uses the daeSubscriptionException code, while the other constructors take an explicit
 * code, optionally with message parameters.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.util.exception.ErrorCode;
import com.quasavio.kanaha.util.exception.KanahaApplicationException;

public class SubscriptionException extends KanahaApplicationException {
    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Acme\n5724-F75\n" +
        "(C) Copyright Acme Ltd.  2003\nAll Rights Reserved\n" +
        "US Government Users Restricted Rights -Use, duplication " +
        "or \ndisclosure restricted by GSA ADP Schedule Contract " +
        "with Acme Ltd.";

    /**
     * Lets a parse error or other exception surface as a subscription failure, as
     * VarianceFilterInfo does with a NumberFormatException.
     */
    public SubscriptionException(Exception cause) {
        super(ErrorCode.daeSubscriptionException, cause);
    }
    public SubscriptionException(ErrorCode errorCode) { 
        super(errorCode); 
    }    
    public SubscriptionException(ErrorCode errorCode, String[] param) { 
        super(errorCode, param); 
    }    

}
