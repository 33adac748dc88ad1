import com.sap.jvm.impl.monitor.AttachVM;
import com.sap.jvm.impl.monitor.cluster.Cluster;
import com.sap.jvm.impl.util.ObjectDumper;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;

/**
 * A monitoring tool in a few lines: finds a running JVM (the one whose pid is
 * given, else this one), reads its system properties and describes an object.
 */
public class MonitorTool {
	public static void main(String[] args) throws Exception {
		int pid = args.length > 0 ? Integer.parseInt(args[0]) : (int) ProcessHandle.current().pid();
		Vm vm = new Cluster.ClusterDelegateImpl().getVm(pid);
		if (vm == null) {
			System.out.println("No JVM with pid " + pid);
			return;
		}
		System.out.println("JVM " + vm.getStateInfo().getPid() + ":");
		for (String line : AttachVM.executeStringOperation(vm, MonitorOperation.GET_SYSTEM_PROPERTIES)) {
			if (line.startsWith("java.version=") || line.startsWith("java.home=")) {
				System.out.println("  " + line);
			}
		}
		System.out.println(ObjectDumper.dump(MonitorTool.class, ObjectDumper.DETAILED));
	}
}
