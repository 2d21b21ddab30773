/*
 * Turns a cluster's configured properties into a Driver for one device and into a chain of
 * MetricInfo objects for a signal. getDriver picks a device key (server, load balancer or cluster
 * admin server) from the kind of DCM object. It then instantiates the driver class named in the
 * cluster's properties and passes it that device's property group. getMetricInfo reads four
 * per-signal properties (.device, .metric, .filter, .aggregation) to build a three-level chain: a
 * driver-level info, an optional filter wrapping it, and an aggregating wrapper at CLUSTER
 * context. The polling period is read once in the constructor and never re-read.
 */
package com.quasavio.kanaha.dataacquisitionengine;

import com.quasavio.kanaha.datacentermodel.ClusterAdminServer;
import com.quasavio.kanaha.datacentermodel.CommonUC;
import com.quasavio.kanaha.datacentermodel.DcmObjectId;
import com.quasavio.kanaha.datacentermodel.DcmObjectType;
import com.quasavio.kanaha.datacentermodel.KanahaComponent;
import com.quasavio.kanaha.datacentermodel.LoadBalancer;
import com.quasavio.kanaha.datacentermodel.Server;
import com.quasavio.kanaha.datacentermodel.SignalType;
import com.quasavio.kanaha.util.exception.ErrorCode;

import java.util.Map;

import org.apache.log4j.Logger;

public class DefaultConfigHandler implements MetricConfigHandler {

    public static final String IBM_COPYRIGHT = 
        "Licensed Materials - Property of Example Vendor\n5724-F75\n(C) Copyright Example Vendor  2003\nAll Rights Reserved\nUS Government Users Restricted Rights -Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    
    
    private Logger log = Logger.getLogger(DefaultConfigHandler.class);
    
    /**
     * Fallback polling period of 20000 ms (20 s), kept when the configured value is absent or not
     * a number.
     */
    private static final long POLLING_PERIOD = 20000L;
    
    /**
     * Reference to the database layer 
     */
    private CommonUC dcm;
    
    /**
     * Default polling period in ms
     */
    private long pollingPeriod = POLLING_PERIOD;
    
    public DefaultConfigHandler(CommonUC dcm) {
        super();
        this.dcm = dcm;
        try {
            // A missing property also lands in the catch, because Long.parseLong(null) throws
            // NumberFormatException, so pollingPeriod stays 20000; any other exception from the
            // lookup escapes the constructor.
            pollingPeriod = Long.parseLong(dcm.getProperty(
                    DcmObjectId.KANAHA,
                    KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                    "polling-period",
                    null)); 
        } catch (NumberFormatException exc) {
            log.debug("Cannot parse polling period, using default");
        }
    }
    
    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricConfigHandler#getDriver(int, com.quasavio.kanaha.dataacquisitionengine.MetricContext)
     */
    public Driver getDriver(int clusterId, MetricContext context) 
        throws SubscriptionException 
    {
        // Driver class and settings are looked up in the scope of the whole cluster, not of the
        // individual device.
        DcmObjectId dcmContext = new DcmObjectId(
                DcmObjectType.CLUSTER,
                clusterId);
        String device;
        // The class of the DCM object chooses the device key; for a Server the driver class comes
        // from property "server.driver" and its settings from the "server" group.
        if (context.getDcmObject() instanceof Server) {
            device = "server";
        } else if (context.getDcmObject() instanceof LoadBalancer) {
            device = "load-balancer";
        }else if (context.getDcmObject() instanceof ClusterAdminServer) {
            device = "cluster-admin-server";
        } else {
            // Any other kind of DCM object is rejected, with its object id as the message
            // parameter.
            String[] params = {context.getDcmObject().getObjectId().toString()};
            throw new SubscriptionException(ErrorCode.daeInvalidDeviceType, params);
        }
        
        String classname = dcm.getProperty(
                dcmContext,
                KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                device+".driver",
                null);
        Driver driver = null;
        if (classname != null) {
            try {
                // Class.forName plus newInstance needs the class on the classpath with an
                // accessible no-argument constructor; any failure here, including a class that is
                // not a Driver (ClassCastException), is wrapped in SubscriptionException.
                Class driverClass = Class.forName(classname);
                driver = (Driver)driverClass.newInstance();

                // The device key doubles as the driver's name, which Driver uses to find its
                // configuration.
                driver.setName(device);
                Map props = dcm.getProperties(
                        dcmContext,
                        KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                        device);
                // Driver serializes setConfig with preparePoll and cancel through its own monitor,
                // so the configuration is applied under that same lock.
                synchronized(driver) {
                    driver.setConfig(props);
                }
                
            } catch (Exception exc) {
                throw new SubscriptionException(exc);
            }
        }
        // Reached with a null driver only when no "<device>.driver" property exists; load failures
        // have already thrown above.
        if (driver == null) {
            String param[] = {device, context.toString()};
            throw new SubscriptionException(ErrorCode.daeCannotLoadDriver, param);
        }
        return driver;
    }
    
    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricConfigHandler#getMetricInfo(int, com.quasavio.kanaha.datacentermodel.SignalType)
     */
    public MetricInfo getMetricInfo(int clusterId, SignalType type) 
        throws SubscriptionException 
    {
        // Requested metric is "server count", which is not mapped to any driver metric
        if (type == SignalType.NUMBER_OF_SERVERS) {
            // Returns before any DCM lookup, so this signal needs none of the .device, .metric or
            // .aggregation properties.
            return new ServerCountMetricInfo();
        }
        
        // The context for the property lookup 
        DcmObjectId dcmContext = new DcmObjectId(
                DcmObjectType.CLUSTER,
                clusterId);
        // The type of device providing the metric
        String device = dcm.getProperty(
                dcmContext,
                KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                type.getName()+".device",
                null);
        // The name of the metric used to interact with the driver
        String metric = dcm.getProperty(
                dcmContext,
                KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                type.getName()+".metric",
                null);
        // MetricInfo used for aggregation and child created if needed
        MetricInfo info;
        ChildFactory childFactory = null;
        // Server metrics use the SERVER context type and the other devices CLUSTER, as do the
        // prototypes registered in DriverMetricInfo.
        if ("server".equals(device)) { //$NON-NLS-1$
            // DriverMetricInfo throws when no prototype is registered under the metric name, which
            // also covers a missing .metric property.
            info = new DriverMetricInfo(clusterId, MetricContext.SERVER, metric);
            // The child factory is handed to AggregatingFilterInfo below as the collection of
            // cluster devices to aggregate over.
            childFactory = new ClusterServersSet(dcm, clusterId);
        } else if ("load-balancer".equals(device)) { //$NON-NLS-1$
            info = new DriverMetricInfo(clusterId, MetricContext.CLUSTER, metric);
            childFactory = new ClusterLoadBalancersSet(dcm, clusterId);
        } else if ("cluster-admin-server".equals(device)) { //$NON-NLS-1$
            info = new DriverMetricInfo(clusterId, MetricContext.CLUSTER, metric);
            childFactory = new ClusterAdminServersSet(dcm, clusterId);
        } else {
            // A missing .device property arrives here as null and is reported as an unknown driver
            // type with a null parameter.
            String[] params = {device};
            throw new SubscriptionException(ErrorCode.daeUnknownDriverType, params);
        }
        
        // Optional filter applied on the driver metric
        String filter = dcm.getProperty(
                dcmContext,
                KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                type.getName()+".filter",
                null);
        if (filter != null) {
            // The filter wraps the driver-level info, so the aggregation below wraps the filter
            // instead of the raw metric, e.g. Aggregating(Filter(DriverMetricInfo)).
            info = getFilterInfo(clusterId, filter, info);
        }
 
        // Aggregation over the elements of the collection
        String aggregation = dcm.getProperty(
                dcmContext,
                KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                type.getName()+".aggregation",
                null);
        // Every supported aggregation wraps the info at the CLUSTER context over the device
        // collection; a missing aggregation property is rejected.
        if ("average".equals(aggregation)) { //$NON-NLS-1$
            // Example: ".aggregation" = "average" with no filter yields
            // AggregatingFilterInfo(CLUSTER, DriverMetricInfo, childFactory, AverageAggregator).
            info = new AggregatingFilterInfo(
                                MetricContext.CLUSTER, 
                                info,
                                childFactory,
                                new AverageAggregator());
        } else if ("accumulation".equals(aggregation)) { //$NON-NLS-1$
            info = new AggregatingFilterInfo(
                    MetricContext.CLUSTER, 
                    info,
                    childFactory,
                    new SummaryAggregator());
        } else if ("any".equals(aggregation) || "first-available".equals(aggregation)) { //$NON-NLS-1$ //$NON-NLS-2$
            // "any" and "first-available" are synonyms here; both select FirstAvailableAggregator.
            info = new AggregatingFilterInfo(
                    MetricContext.CLUSTER, 
                    info,
                    childFactory,
                    new FirstAvailableAggregator());
        } else {
            // A missing .aggregation property puts null into the message parameters.
            String[] params = {aggregation};
            throw new SubscriptionException(ErrorCode.daeUnknownAggregation, params);            
        }

        if (info == null) {
            String[] params = {type.getName(), Integer.toString(clusterId)};
            throw new SubscriptionException(ErrorCode.daeUnknownSignal, params);
        }
        
        return info;
    }
    
    /**
     * @see com.quasavio.kanaha.dataacquisitionengine.MetricConfigHandler#getPollingPeriod()
     */
    public long getPollingPeriod() {
        // Fixed at construction; later changes to the polling-period property are not seen.
        return pollingPeriod;
    }

    /**
     * Creates the FilterInfo configured under the given filter name
     * and wraps the child info with it.
     */
    protected MetricInfo getFilterInfo(int clusterId, String filter, MetricInfo child) 
        throws SubscriptionException 
    {
        FilterInfo filterInfo = null;
        // Filter settings come from the global KANAHA scope under the filter name, not from the
        // cluster. The entry keyed by the filter name itself holds the FilterInfo class name, e.g.
        // filter "smooth" loads the class named by props.get("smooth").
        try {
            // Get configuration for the filter
            Map props = dcm.getProperties(
                    DcmObjectId.KANAHA,
                    KanahaComponent.DATA_ACQUISITION_ENGINE.getId(), 
                    filter);
            
            // Create a FilterInfo from the description in the DCM
            Class infoClass = Class.forName((String)props.get(filter));
            filterInfo = (FilterInfo)infoClass.newInstance();
            filterInfo.setName(filter);
            // loadCoefficients receives the whole property map, class-name entry included, and
            // runs before the child is attached.
            filterInfo.loadCoefficients(props);
            filterInfo.setChildInfo(child);
            
        } catch (Exception exc) {
            // Every failure, even a SubscriptionException thrown by loadCoefficients, is wrapped
            // in a new SubscriptionException.
            throw new SubscriptionException(exc);
        }
        
        return filterInfo;
    }

}
