package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public final class Cluster extends com.sap.jvm.monitor.cluster.Cluster {
	public static final class ClusterDelegateImpl implements ClusterDelegate {
		public ClusterInfo[] getClusterInfo() {
			// The layout is an int count, then per element a boolean attachable, an int type and
			// an int id, all big-endian as DataInputStream reads them. A null answer gives an
			// empty array.
			byte[] data = ClusterNatives.getClusterInfo();
			ClusterInfo[] retValue;
			if (data == null)
				return new ClusterInfo[0];
			// instantiate data input stream
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(stream);
			// Data that is too short ends in EOFException. Any I/O or IllegalArgumentException
			// discards all parsed elements and returns an empty array.
			try {
				int numberElements = dataStream.readInt();
				retValue = new ClusterInfo[numberElements];
				// extract elements from stream
				for (int i = 0; i < numberElements; i++) {
					boolean attachable = dataStream.readBoolean();
					int typeId = dataStream.readInt();
					int id = dataStream.readInt();
					ClusterType type = ClusterType.getTypeForIndex(typeId);
					// create objects accordingly to their type
					if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
						retValue[i] = new ProcessClusterInfoImpl(id, attachable);
					} else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
						retValue[i] = new InstanceClusterInfoImpl(id,
								attachable);
					} else { // any other type gets a generic info object
						// The generic info object does not keep the id read from the stream.
						retValue[i] = new ClusterInfoImpl(type, attachable);
					}
				}
			} catch (IOException ex) {
				Tracer tracer = TracerFactory.getTracer(Cluster.class);
				tracer.error(
						"I/O exception during reading cluster monitoring information.",
						ex);
				return new ClusterInfo[0];
			} catch (IllegalArgumentException ex) {
				Tracer tracer = TracerFactory.getTracer(Cluster.class);
				tracer.error("Got illegal cluster type. ", ex);
				return new ClusterInfo[0];
			}
			return retValue;
		}

		public Vm getVm(int processId) {
			ClusterInfo[] clusterInfo = getClusterInfo();
			for (int i = 0; i < clusterInfo.length; i++) {
				// Process entries are searched first, so a direct process match wins over scanning
				// instances. Entries that are not attachable are skipped in both passes.
				if (clusterInfo[i].isAttachable()) {
					// first try: only iterate over process type elements
					if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS
							&& ((ProcessClusterInfo) clusterInfo[i])
									.getProcessId() == processId) {
						int vmIndex = 0; // process VMs have vmIndex 0
						int clusterTypeId = ClusterType
								.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
						int uniqueId = ClusterNatives.getUniqueId(
								clusterTypeId, processId, vmIndex);
						// A negative unique id ends the search with null, without trying the
						// instance pass.
						if (uniqueId < 0)
							return null;
						// try to create the VM
						return new VmImpl(clusterTypeId, processId, vmIndex,
								uniqueId);
					}
				}
			}
			// second try: only iterate over instance type elements
			for (int i = 0; i < clusterInfo.length; i++) {
				if (clusterInfo[i].isAttachable()) {
					if (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
						InstanceClusterInfo instanceInfo = (InstanceClusterInfo) clusterInfo[i];
						// Every VM of each attachable instance is checked by pid. VMs whose state
						// cannot be read are skipped.
						Vm[] vms = getVms(instanceInfo.getInstanceId());
						for (int k = 0; k < vms.length; k++) {
							try {
								if (vms[k].getStateInfo().getPid() == processId)
									return vms[k];
							} catch (InvalidVmException ex) {
								// ignore invalid VM, continue with the next one
							}
						}
					}
				}
			}
			return null;
		}

		public Vm[] getVms(int instanceId) {
			int maxVms = ClusterNatives.getMaxVms(instanceId);
			// check validity
			if (maxVms == -1)
				return new Vm[0];
			// collect all VMs that exist
			int validVms = 0;
			// rawVms is filled from the front with the valid VMs only. For example, maxVms 4 with
			// only indexes 1 and 3 valid gives a result of length 2.
			Vm[] rawVms = new VmImpl[maxVms];
			for (int i = 0; i < maxVms; i++) {
				Vm actVm = getVmWithVmIndex(instanceId, i);
				if (actVm != null) {
					rawVms[validVms] = actVm;
					validVms++;
				}
			}
			// copy the valid VMs into an array of exact size
			Vm[] result = new Vm[validVms];
			System.arraycopy(rawVms, 0, result, 0, validVms);
			return result;
		}

		/**
		 * construct VM with given vmIndex on given instance
		 */
		private Vm getVmWithVmIndex(int instanceId, int vmIndex) {
			int clusterTypeId = ClusterType
					.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
			int vmUniqueId = ClusterNatives.getUniqueId(clusterTypeId,
					instanceId, vmIndex);
			// check validity of constructed id and return null in case it is
			// invalid
			if (vmUniqueId == -1)
				return null;
			// return valid VM object
			return new VmImpl(clusterTypeId, instanceId, vmIndex, vmUniqueId);
		}

		/**
		 * Determine pid of given process via its "pid" field; returns 0 if
		 * it cannot be read.
		 */
		public int getPid(Process process) {
			try {
				// This reads the private "pid" field of the Process implementation. It returns 0
				// when the class has no such field or the field cannot be read.
				final Field pidField = process.getClass().getDeclaredField(
						"pid");
				pidField.setAccessible(true);
				return pidField.getInt(process);
			} catch (NoSuchFieldException ex) {
				// Ignored, just return 0
			} catch (IllegalAccessException ex) {
				// Ignored, just return 0
			}
			return 0;
		}

		public void cleanSharedResources(int instanceId) {
			int clusterTypeId = ClusterType
					.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
			// Shared IPC resources are addressed by the instance cluster type index plus the
			// instance id.
			ClusterNatives.cleanIpc(clusterTypeId, instanceId);
		}

	}
}
