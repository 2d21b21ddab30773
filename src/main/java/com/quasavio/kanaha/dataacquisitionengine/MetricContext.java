package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.Application;
import com.quasavio.kanaha.datacentermodel.Cluster;
import com.quasavio.kanaha.datacentermodel.DcmObject;
import com.quasavio.kanaha.datacentermodel.Server;
import com.quasavio.kanaha.util.exception.ErrorCode;

/**
 * This class is used to identify the context in which a metric should be subscribed to. 
 * It holds type and identifier.
 */
public class MetricContext {
    
    public static final String IBM_COPYRIGHT = "Licensed Materials - Property of Example Corp.\n5724-F75\n(C) Copyright Example Corp.  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    // contexts
    public static final int APPLICATION = 1;

    public static final int CLUSTER = 2;

    public static final int SERVER = 3;

    /**
     * Indexed directly by type, with index 0 for "Unknown", so types must stay in the range 0..3
     * or toString and getTypeName will throw.
     */
    private static final String[] names = { "Unknown", "Application", "Cluster",
            "Server"};
    
    int type;

    int id;

    DcmObject dcmObject;

    /**
     * Constructs a new MetricContext with the specified type and identifying information
     * 
     * @param type - context type
     * @param id - context ID
     * @param context - DCM object representing the context
     */
    public MetricContext(int type, int id, DcmObject context) {
        this.type = type;
        this.id = id;
        this.dcmObject = context;
    }

    /**
     * Constructs a new MetricContext for the specified DcmObject
     * 
     * @param context - DCM object representing the context
     */
    public MetricContext(DcmObject context) throws SubscriptionException {
        // Server is tested first; the order only matters if a DCM object could match more than one
        // of these types.
        dcmObject = context;
        if (context instanceof Server) {
            type = SERVER;
            id = ((Server) context).getId();
        } else if (context instanceof Cluster) {
            type = CLUSTER;
            id = ((Cluster) context).getId();
        } else if (context instanceof Application) {
            type = APPLICATION;
            id = ((Application) context).getId();
        } else {
            // Any other DCM object is rejected; a null context fails here with a
            // NullPointerException instead.
            String[] params = { context.getObjectId().toString() };
            throw new SubscriptionException(
                    ErrorCode.daeUnsupportedContext, params);
        }
    }


    /**
     * Checks whether the context is for an application
     * 
     * @return true if the metric is defined in the application context
     */
    public boolean isApplication() {
        return type == APPLICATION;
    }

    /**
     * Checks whether the context is for a cluster
     * 
     * @return true if the metric is defined in the cluster context
     */
    public boolean isCluster() {
        return type == CLUSTER;
    }

    /**
     * Checks whether the context is for a server
     * 
     * @return true if the metric is defined in the server context
     */
    public boolean isServer() {
        return type == SERVER;
    }

    /**
     * Returns the context ID.
     * 
     * @return context ID
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the type of context.
     * 
     * @return type of context
     */
    public int getType() {
        return type;
    }

    /**
     * Returns context object
     * 
     * @return context object
     */
    public DcmObject getDcmObject() {
        return dcmObject;
    }


    /**
     * Sets context object
     * 
     * @param dcmObject context object
     */
    public void setDcmObject(DcmObject dcmObject) {
        this.dcmObject = dcmObject;
    }

    public int hashCode() {
        // Hashing only by id keeps equal contexts in the same bucket, since equals also requires
        // an equal id; contexts of different types with the same id share a hash.
        return id; // do not include dcmObject
    }

    public boolean equals(Object other) {
        // Unlike the hash, equality includes type and the DCM object, so two contexts with the
        // same id but a different dcmObject are distinct keys.
        return other != null && other instanceof MetricContext
                && type == ((MetricContext) other).type
                && id == ((MetricContext) other).id
                && (dcmObject == null ? ((MetricContext) other).dcmObject == null
                    : dcmObject.equals(((MetricContext) other).dcmObject));
    }

    public String toString() {
        StringBuffer str = new StringBuffer(10);
        // The result reads like "Cluster:12", or "Cluster:12/<object id>" when a DCM object is
        // set.
        str.append(names[type]).append(':').append(id);
        if (dcmObject != null)
            str.append('/').append(dcmObject.getObjectId().toString());
        return str.toString();
    }

    public static String getTypeName(int type) {
        return names[type];
    }

}
