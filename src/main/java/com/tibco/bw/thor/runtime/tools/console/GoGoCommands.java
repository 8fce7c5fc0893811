/*
 * Provides Felix Gogo shell commands for inspecting and controlling an AppNode runtime:
 * applications, libraries, BW processes, bundle wiring, configurations, loggers and process
 * instances. Most commands work through the shared BundleContext. They look up one OSGi service
 * (DeploymentAdmin, BWEngine, BWApplication, ConfigurationAdmin or LoggerConfigurationManager),
 * call it, and usually release it in a finally block. Commands that target an application build an
 * LDAP filter on .application.name and, when a version is known, .application.version, then apply
 * the same call to every matching BWApplication service. Output goes to System.out, with some
 * lookup failures reported on System.err. As a CommandSessionListener, the class also rewrites the
 * shell prompt after each command, using the login and node name read once in the constructor.
 */
package com.tibco.bw.thor.runtime.tools.console;

import com.tibco.bw.core.runtime.api.BWEngine;
import com.tibco.bw.core.runtime.api.BWEngineException;
import com.tibco.bw.core.runtime.api.BWProcessInstanceInfo;
import com.tibco.bw.thor.frwk.api.ApplicationProperties;
import com.tibco.bw.thor.frwk.api.Property;
import com.tibco.bw.thor.management.common.SigarUtil;
import com.tibco.bw.thor.management.model.domain.SystemProcessInfo;
import com.tibco.bw.thor.management.model.node.Application;
import com.tibco.bw.thor.management.model.node.BWApplicationModule;
import com.tibco.bw.thor.management.model.node.BWModule;
import com.tibco.bw.thor.management.model.node.BWSharedModule;
import com.tibco.bw.thor.management.model.node.BundleModule;
import com.tibco.bw.thor.management.model.node.Component;
import com.tibco.bw.thor.management.model.node.Dependency;
import com.tibco.bw.thor.management.model.node.Endpoint;
import com.tibco.bw.thor.management.model.node.Library;
import com.tibco.bw.thor.management.model.node.LoggerInfo;
import com.tibco.bw.thor.runtime.api.ApplicationAdmin;
import com.tibco.bw.thor.runtime.api.BWApplication;
import com.tibco.bw.thor.runtime.api.BWProcess;
import com.tibco.bw.thor.runtime.api.DependencyDescriptor;
import com.tibco.bw.thor.runtime.api.DeploymentAdmin;
import com.tibco.bw.thor.runtime.api.EventRecorder;
import com.tibco.bw.thor.runtime.api.LibraryAdmin;
import com.tibco.bw.thor.runtime.api.LoggerConfigurationManager;
import com.tibco.bw.thor.runtime.api.PIDList;
import com.tibco.bw.thor.runtime.api.PIDMap;
import com.tibco.bw.thor.runtime.util.StringUtils;
import com.tibco.bw.thor.runtime.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.felix.gogo.api.CommandSessionListener;
import org.apache.felix.service.command.CommandSession;
import org.apache.felix.service.command.Descriptor;
import org.apache.felix.service.command.Parameter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRequirement;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleRevisions;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.cm.ConfigurationAdmin;

public class GoGoCommands implements CommandSessionListener {
	/**
	 * Command names as plain strings; most of them match a public method of the same name further
	 * down in this class.
	 */
	public final static String[] COMMANDS = new String[] { "la",// List Application.
			"ll",// List Library.
			"td",// Thread Dump.
			"lp",// List BW processes.
			"lb",// Show Bundle Dependency Detail.
			"lc",
			"lap",// List All Application Properties.
			"startcomps",// Start all process starters and their bindings of a BW Application
            "pauseapp",// Stop the process starters and their bindings and pause all jobs of a BW Application
            "resumeapp",//  Start the process starters and their bindings and resume all jobs of a BW Application
            "lcfg",// List CAS configuration details.
            "dc", // Delete configurations.
            "startps", //Start the process starters of a BW Application
            "stopps", //Stop the process starters of a BW Application
            "stopapp", //Stop an Application gracefully
            "startapp", //Starts an Application
            "startcomp", //Start the specific component of a BW Application
            "stopcomp", //Stop the specific component of a BW Application
            "getcomps", //Get the list of components of a BW Application
            "getcompdetail", //Get the detail of specific component of a BW Application
            "appnodeprocessinfo", // Print information about AppNode system process
            "setloglevel", // Set log level of given logger
            "lloggers", // Print all loggers currently configured on the appnode
            "suspendpi", // Suspends the process instances for specified process instance ids.
            "resumepi" // Resumes the process instances for specified process instance ids.
			};

	/**
	 * Shared by the commands for service lookups, bundle access and framework properties; set once
	 * and never replaced.
	 */
	private final BundleContext context;
	/**
	 * Login shown in the shell prompt by afterExecute; it falls back to "<>" when the framework
	 * property is absent.
	 */
	private final String login;
	/**
	 * Node name shown in the shell prompt; it falls back to "BWEclipseAppNode" when bw.appnode is
	 * unset.
	 */
	private final String nodeName;
	/**
	 * Reads both framework properties once, so the prompt text built from them does not follow
	 * later property changes.
	 */
	public GoGoCommands(BundleContext context) {
		this.context = context;
		String s = context.getProperty("bw.appnode");
		if (s==null) {
			s = "BWEclipseAppNode";
		}
		this.nodeName = s;

		s = context.getProperty("login");
		if (s==null) {
			s = "<>";
		}
		this.login = s;
	}

	/************************************************************************
	 * API
	 ***********************************************************************/
	@Descriptor("Suspends the process instances for specified process instance ids.")	
    public void suspendpi(
            @Descriptor("BW generated process instance id or list of id separated by comma. For eg. suspendpi p_id1,p_id2") String processInstanceIds)throws Exception{
		// Rejects null or blank input before any service lookup, so a blank argument never reaches
		// the engine.
		if ((processInstanceIds == null) || (processInstanceIds.trim().isEmpty()) ) {
			System.out.println("Please enter process instance id/ids");
			return;
		}
		// A missing BWEngine registration is reported and ends the command without throwing.
		ServiceReference<BWEngine> ref = context.getServiceReference(BWEngine.class);
        if (ref == null) {
        	System.out.println("BWEngine service is not registered. Can not perform this operation.");
        	return;
        }
        try {
        	BWEngine bwEngine = context.getService(ref);
            if(bwEngine != null){
            	// String.split drops trailing empty segments. "p1,,p2" gives ["p1","","p2"], and
            	// ",,," gives an empty array. Segments are trimmed, so "p1, p2" looks up "p2".
            	String[] pids = processInstanceIds.split(",");
            	// Counts blank segments so that input made only of separators and spaces can be
            	// reported. For " , ", split gives two blank segments, the count 2 equals the
            	// length 2, and the message is printed. Ids that are present are handled one at a
            	// time, in input order.
            	int emptyPidCount = 0;
            	for(String pid : pids){
            		if(pid.trim().isEmpty()){
            			emptyPidCount++;
            		}else{
            			suspendPi(pid.trim(), bwEngine);
            		}
            	}
            	// Printed only when no segment held an id. For "p1,," split gives ["p1"], the
            	// count is 0 against a length of 1, and nothing extra is printed.
            	if(emptyPidCount == pids.length){
            		System.out.println("Please enter valid process instance id/ids");
            	}
            }else{
            	System.out.println("BWEngine service is not registered. Can not perform this operation.");
            }
        }catch(Exception e){
        	throw e;
        } finally {
            // Releases the engine service on every path, including when suspendPi throws something
            // other than a BWEngineException.
            context.ungetService(ref);
        }
    }
	/**
	 * Suspends one id after a state check. An instance whose state text contains SUSPEND is left
	 * alone. A BWEngineException caused by IllegalArgumentException or IllegalStateException is
	 * read as an unknown id. Any other BWEngineException, from the lookup or from the suspend
	 * call, reaches the outer catch and is printed, so the caller's loop goes on to the next id.
	 */
	private void suspendPi(String processInstanceId, BWEngine bwEngine) throws BWEngineException{
		try {
	        try {
	             BWProcessInstanceInfo processInstanceInfo = bwEngine.getBWEngineManagement().getProcessInstanceInfo(processInstanceId);
	             String processInstanceState = processInstanceInfo.getProcessInstanceState();
	             // A substring test on the state text, so any state name that contains SUSPEND
	             // counts as already suspended.
	             if(processInstanceState.contains("SUSPEND")){
	                 System.out.println("Process instance with id [" + processInstanceId + "] is already in ["
	                             +processInstanceState + "] state.");
	                 return;
	             }
	        } catch (BWEngineException e) {
	        	// Only these two causes are read as "not found"; any other cause is rethrown to
	        	// the outer catch, which prints it.
	        	if(e.getCause() instanceof IllegalArgumentException || e.getCause() instanceof IllegalStateException){
	        		System.out.println("Process instance with id ["+processInstanceId+"] cannot be found.");
	        		return;
	        	}
	        	else{
	        		throw e;
	        	}
	        }
        	// Reached only when the lookup succeeded and the state did not already match.
        	bwEngine.getBWEngineManagement().suspendProcessInstance(processInstanceId);
        	System.out.println("Process instance with id [" + processInstanceId + "] suspended.");
        }catch(BWEngineException e){
        	System.out.println(e);
        }
    }
	
	@Descriptor("Resumes the process instances for specified process instance ids.")	
    public void resumepi(
            @Descriptor("BW generated process instance id or list of id separated by comma. For eg. resumepi p_id1,p_id2") String processInstanceIds)throws Exception{
		// Same guard as suspendpi: a null or blank argument prints a prompt and returns before any
		// lookup.
		if ((processInstanceIds == null) || (processInstanceIds.trim().isEmpty()) ) {
			System.out.println("Please enter process instance id");
			return;
		}
        // An unregistered engine is reported and ends the command without an exception.
        ServiceReference<BWEngine> ref = context.getServiceReference(BWEngine.class);
        if (ref == null) {
        	System.out.println("BWEngine service is not registered. Can not perform this operation.");
            return;
        }
        try {
        	BWEngine bwEngine = context.getService(ref);
            if(bwEngine != null){
            	// Same comma splitting as suspendpi. Empty segments are counted and skipped, and
            	// trimmed ids are passed to resumePi.
            	String[] pids = processInstanceIds.split(",");
            	int emptyPidCount = 0;
            	for(String pid : pids){
            		if(pid.trim().isEmpty()){
            			emptyPidCount++;
            		}else{
            			resumePi(pid.trim(), bwEngine);
            		}
            	}
            	// Same rule as suspendpi: the warning appears only when every segment was blank.
            	// For example, " , " gives two blank segments out of two.
            	if(emptyPidCount == pids.length){
            		System.out.println("Please enter valid process instance id/ids");
            	}
            }else{
            	System.out.println("BWEngine service is not registered. Can not perform this operation.");
            }
        }catch(Exception e){
        	throw e;
        } finally {
            // Releases the engine service whether the loop finished or threw.
            context.ungetService(ref);
        }
    }
	
	/**
	 * Mirrors suspendPi, but it treats a state containing RESUME or ACTIVE as already running and
	 * calls resumeProcessInstance otherwise. Unknown ids, detected through an
	 * IllegalArgumentException or IllegalStateException cause, print a not-found line.
	 */
	private void resumePi(String processInstanceId, BWEngine bwEngine) throws BWEngineException{
		try {
			try {
	            BWProcessInstanceInfo processInstanceInfo = bwEngine.getBWEngineManagement().getProcessInstanceInfo(processInstanceId);
	            String processInstanceState = processInstanceInfo.getProcessInstanceState();
	            // Both checks are substring tests, so a state name containing either word is
	            // reported and left unchanged.
	            if(processInstanceState.contains("RESUME") || processInstanceState.contains("ACTIVE")) {
	                 System.out.println("Process instance with id [" + processInstanceId + "] is already in ["
	                        + processInstanceState + "] state.");
	                 return;
	            }
	          } catch (BWEngineException e) {
	        	  if(e.getCause() instanceof IllegalArgumentException || e.getCause() instanceof IllegalStateException){
	        	  	System.out.println("Process instance with id ["+processInstanceId+"] cannot be found.");
	            	return;
	               }
	        	  else{
	        		  throw e;
	        	  }
	          }
               bwEngine.getBWEngineManagement().resumeProcessInstance(processInstanceId);
               System.out.println("Process instance with id [" + processInstanceId + "] resumed.");
        	   } catch (BWEngineException e) {
            	 // When the exception text carries this error code, an explanatory line is printed
            	 // first; the exception itself is printed in every case.
            	 if(e.toString().contains("PVM-MODEL-102506")){
                    System.out.println("Resume command is not a valid for process instance "+processInstanceId);
            	}
                System.out.println(e);
          }
	}
	
	
	@Descriptor("Print a full thread dump")
	public void td() {
		// Builds the dump text under the given heading and prints it in one call; no service
		// lookup is done.
		String tdump = ThreadUtils.getThreadDump("Thread Dump:");
		System.out.println(tdump);
	}


	/**
	 * Prints a block for each application known to DeploymentAdmin, separated by dashed lines.
	 * Each block covers identity and state, endpoints, modules with their components, processes
	 * and configuration PIDs, dependencies, recorded events and problems. It reads two views of
	 * each application and mixes them. Names, endpoints, modules and problems come from the toDTO
	 * object. Bundle, state, PID map, dependency descriptor and events come from the internal
	 * model.
	 */
	@Descriptor("Print information about all applications")
	public void la() throws Exception {
		ServiceReference<DeploymentAdmin> ref = context.getServiceReference(DeploymentAdmin.class);
		if (ref ==  null) {
			System.err.println("DeploymentAdmin service is not registered");
			return;
		}
		try {
			DeploymentAdmin da = context.getService(ref);

			System.out.println("Applications:");
			for (ApplicationAdmin aa : da.getApplicationAdmins()) {
				System.out.println("--------------------------------------------------------");
				Application appExt = aa.toDTO();
				com.tibco.bw.thor.runtime.model.Application appInt = aa.getInternalModel();
				// Maps module names to configuration PIDs; it is read later for each shared
				// module's Resource Configurations section.
				PIDMap pidmap = appInt.adapt(PIDMap.class);

				System.out.println("Name        : " + appExt.getName() +":" +appExt.getVersion());
				System.out.println("Bundle      : " + appInt.getBundle());
				System.out.println("Bundle Id   : " + appInt.getBundle().getBundleId());
				System.out.println("State       : " + appInt.getState().getState());
				// Both guards are needed because details may be null or empty, and index 0 is read
				// only when neither is true. A first detail of "Start failed\ncause..." prints as
				// "Start failed".
				if (appInt.getState().getDetails() != null && appInt.getState().getDetails().length > 0 ) {
					// only the first line of the first detail
					String details = appInt.getState().getDetails()[0].split("[\n]", 2)[0];
					System.out.println("                  " + details);
				}
				System.out.println("ConfigState : " + appInt.getState().getConfigState());

				if (appExt.getState().getEndpoints() != null) {
					System.out.println("Endpoints :");
					for (Endpoint endpoint : appExt.getState().getEndpoints()) {
						String name = endpoint.getName();
						// A nameless REST endpoint gets a label built from its ResourcePath
						// property; a nameless endpoint of any other type prints as null.
						if (name == null) {
							if ("rest".equalsIgnoreCase(endpoint.getType())) {
								name = "REST Service Endpoint "+endpoint.getProperties().get("ResourcePath");
							}
						}
						System.out.println("  "+name);
						System.out.println("    type      : "+endpoint.getType());
						System.out.println("    url       : "+endpoint.getUrl());
						System.out.println("    properties:");
						// Entries are listed only when the map is present and non-empty; the
						// "properties:" heading is printed either way.
						if (endpoint.getProperties() != null && !endpoint.getProperties().isEmpty()) {
							for (Map.Entry<String,String> entry : endpoint.getProperties().entrySet()) {
								System.out.println("      "+entry.getKey()+"="+entry.getValue());
							}
						}
					}
				}

				System.out.println("Modules     :");
				for (BWModule mod : appExt.getModules()) {

					// The label comes from the concrete class first, then from the type string of
					// a BundleModule, so a BundleModule typed "bw-appmodule" is labelled an
					// application module. Only the label uses the type string. The detail block
					// below tests instanceof BWSharedModule alone, so such a BundleModule shows
					// only its id and bundle state.
					String type;
					if (mod instanceof BWApplicationModule || (mod instanceof BundleModule && "bw-appmodule".equals(((BundleModule)mod).getType()))) {
						type = "BW Application Module";
					} else if (mod instanceof BWSharedModule || (mod instanceof BundleModule && "bw-sharedmodule".equals(((BundleModule)mod).getType()))) {
						type = "BW Shared Module";
					} else {
						type = "OSGi Bundle";
					}

					System.out.println(String.format("  (%s) %s %s:", type, mod.getName(), mod.getVersion()));
					System.out.println("    Bundle Id              : " + mod.getBundleId());
					System.out.println("    Bundle State           : " + mod.getBundleState());

					if (mod instanceof BWSharedModule) {
						BWSharedModule sharedmod = (BWSharedModule)mod;

						// State is derived in order. Any problem gives StartFailed; otherwise an
						// empty unresolved list gives Resolved, else Unresolved. A module with one
						// problem and no missing dependencies therefore shows StartFailed.
						System.out.println("    State                  : " + (sharedmod.getProblems().isEmpty()
								? (sharedmod.getUnresolvedDependencies().isEmpty() ? "Resolved" : "Unresolved") : "StartFailed"));
						// Components are listed only for modules whose class is both a shared
						// module and an application module.
						if (mod instanceof BWApplicationModule) {
							BWApplicationModule amod = (BWApplicationModule)mod;
				        	System.out.println("    Components             :");
	                        for (Component comp : amod.getComponents()) {
	                        	StringBuilder udeps = new StringBuilder("");
	                        	if (comp.getDependencies() != null) {
	                        		// The counter puts ", " before every name except the first:
	                        		// dependencies A and B print as "A, B", and a null list leaves
	                        		// nothing after the arrow.
	                        		int i = 0;
	                        		for (Dependency s : comp.getDependencies()) {
	                        			if ((i++) != 0) {
	                        				udeps.append(", ");
	                        			}
	                        			udeps.append(s.getName());
	                        		}
	                        	}
	                        	// Each component prints as "name (state) (activation,starterState)
	                        	// -> dependencies".
	                        	System.out.println(String.format("      %s (%s) (%s,%s) -> %s",
	                        			comp.getName(), comp.getState(),
	                        			comp.getComponentStatus().getActivation(),
	                        			comp.getComponentStatus().getStarterState(),
	                        			udeps));
	                        }
						}
				    	System.out.println("    Processes              : See also 'lp' command");
				    	for (com.tibco.bw.thor.management.model.node.Process p : sharedmod.getProcesses()) {
				    		StringBuilder udeps = new StringBuilder("");
				    		if (p.getDependencies() != null) {
				    			// Process dependencies are joined with a bare comma, unlike the ",
				    			// " used for component dependencies, so X and Y print as "X,Y".
				    			int i = 0;
				    			for (String s : p.getDependencies()) {
				    				if (i++ > 0) {
				    					udeps.append(",");
				    				}
				    				udeps.append(s);
				    			}
				    		}
				    		System.out.println(String.format("      %s (%s, %s) -> %s",
				    				p.getName(), (p.isPublic() ? "Public" : "Private"),p.getState(),udeps));
				    	}
				    	System.out.println("    Resource Configurations: See also 'lcfg' command");
				    	// Looks up PIDs by module name; a module with no entry prints no lines
				    	// under the heading.
				    	PIDList pidlist = pidmap.get(mod.getName());
				    	if (pidlist != null) {
				    		for (String pid : pidlist) {
				    			System.out.println("      "+pid);
				    		}
				    	}
				    	System.out.println("    Unresolved Dependencies: See also 'le' and 'lr' commands");
						// An empty unresolved list prints "none" so the heading never stands
						// alone.
						if (sharedmod.getUnresolvedDependencies().isEmpty()) {
							System.out.println("      none");
						} else {
					    	for (Dependency d : sharedmod.getUnresolvedDependencies()) {
					    		System.out.println("      "+d);
					    	}
				    	}
					}
				}

				System.out.println("Dependencies:");
				// The descriptor is adapted from the internal model; its full dependency list
				// prints first, then the unresolved subset, with "none" when that subset is empty.
				DependencyDescriptor dd = appInt.adapt(DependencyDescriptor.class);
				for (com.tibco.bw.thor.runtime.api.Dependency<?> dep : dd.getDependencies()) {
					System.out.println("  "+dep);
				}

				System.out.println("Unresolved Dependencies: See also 'lr' and 'dsr' commands for details");
				if (!dd.getUnresolvedDependencies().isEmpty()) {
					for (com.tibco.bw.thor.runtime.api.Dependency<?> dep : dd.getUnresolvedDependencies()) {
						System.out.println("  "+dep);
					}
				} else {
					System.out.println("  none");
				}

				System.out.println("Application Properties :");
				System.out.println("  Use 'lap' command");

				System.out.println("Events                 :");
				EventRecorder recorder = appInt.adapt(EventRecorder.class);
				if (recorder != null) {
					// getEvents is called with null. Each event is a map whose event.topics entry
					// decides which fields print: the new state for state-change events, name and
					// error for process failures, and just the .name entry otherwise. A null
					// recorder skips the section body.
					for (Map<String,Object> map : recorder.getEvents(null)) {
						String topic = (String)map.get("event.topics");
						if ("com/tibco/bw/runtime/AppStateChangedEvent".equals(topic)) {
							System.out.println("  "+topic+": \t"+map.get("state"));
						} else if ("com/tibco/bw/runtime/BWProcessFailedEvent".equals(topic)) {
							System.out.println(String.format("  %s: \t %s %s",
									topic, map.get(".name"), map.get("error")));
						} else {
							System.out.println("  "+topic+": \t"+map.get(".name"));
						}
					}
				}

				System.out.println("Problems               :");
				// Application-level problems print first, then one indented group per module that
				// has problems; modules without problems add nothing.
				for (String s : appExt.getProblems()) {
					System.out.println("  "+s);
				}
				for (BWModule mod : appExt.getModules()) {
					if (!mod.getProblems().isEmpty()) {
						System.out.println("  "+mod.getName()+":");
						for (String s : mod.getProblems()) {
							System.out.println("    "+s);
						}
					}
				}

			}
		} finally {
			// Releases DeploymentAdmin even when printing one application throws partway through.
			context.ungetService(ref);
		}
	}

	/**
	 * Prints a block for each library known to DeploymentAdmin: its name, version and state, its
	 * bundle, its constituent modules, its dependencies and its problems. The module section uses
	 * the same labels and state rules as la but omits components and configuration PIDs. Its
	 * unresolved lists have no "none" fallback, so an empty list leaves only the heading.
	 */
	@Descriptor("Print information about all libraries")
	public void ll() throws Exception {
		ServiceReference<DeploymentAdmin> ref = context.getServiceReference(DeploymentAdmin.class);
		if (ref ==  null) {
			System.err.println("DeploymentAdmin service is not registered");
			return;
		}
		try {
			DeploymentAdmin da = context.getService(ref);

			System.out.println("Libraries:");
			for (LibraryAdmin libAdmin : da.getLibraryAdmins()) {
				System.out.println("--------------------------------------------------------");
				Library libExt = libAdmin.toDTO();
				com.tibco.bw.thor.runtime.model.Library libInt = libAdmin.getInternalModel();
				System.out.println("Name        : " + libExt.getName());
				System.out.println("Version     : " + libExt.getVersion());
				System.out.println("Bundle      : " + libInt.getBundle());
				System.out.println("State       : " + libExt.getState());

				System.out.println("Constituents:");
				for (BWModule mod : libExt.getModules()) {
					String type;
					if (mod instanceof BWApplicationModule || (mod instanceof BundleModule && "bw-appmodule".equals(((BundleModule)mod).getType()))) {
						type = "BW Application Module";
					} else if (mod instanceof BWSharedModule || (mod instanceof BundleModule && "bw-sharedmodule".equals(((BundleModule)mod).getType()))) {
						type = "BW Shared Module";
					} else {
						type = "OSGi Bundle";
					}

					System.out.println(String.format("  (%s) %s %s:", type, mod.getName(), mod.getVersion()));
					System.out.println("    Bundle Id              : " + mod.getBundleId());
					System.out.println("    Bundle State           : " + mod.getBundleState());

					if (mod instanceof BWSharedModule) {
						BWSharedModule sharedmod = (BWSharedModule)mod;

						System.out.println("    State                  : " + (sharedmod.getProblems().isEmpty()
								? (sharedmod.getUnresolvedDependencies().isEmpty() ? "Resolved" : "Unresolved") : "StartFailed"));
				    	System.out.println("    Processes              :");
				    	for (com.tibco.bw.thor.management.model.node.Process p : sharedmod.getProcesses()) {
				    		// Each unresolved dependency is appended followed by a comma, so X and
				    		// Y print as "X,Y,"; a null or empty list leaves the field blank.
				    		String udeps = "";
				    		if (p.getUnresolvedDependencies() != null) {
				    			for (String s : p.getUnresolvedDependencies()) {
				    				udeps+=s+",";
				    			}
				    		}

				    		// The column order differs from la: name, state, visibility, then
				    		// unresolved dependencies.
				    		System.out.println(String.format("      %s (%s) %s %s",
				    				p.getName(), p.getState(), (p.isPublic() ? "Public" : "Private"),udeps));
				    	}
				    	System.out.println("    Unresolved Dependencies:");
				    	for (Dependency d : sharedmod.getUnresolvedDependencies()) {
				    		System.out.println("      "+d);
				    	}
					}

				}

				System.out.println("Dependencies:");
				// The dependency descriptor is adapted from the library's internal model, in the
				// same way la does for applications.
				DependencyDescriptor dd = libInt.adapt(DependencyDescriptor.class);
				for (com.tibco.bw.thor.runtime.api.Dependency<?> dep : dd.getDependencies()) {
					System.out.println("  "+dep);
				}
				System.out.println("Unresolved Dependencies:");
				for (com.tibco.bw.thor.runtime.api.Dependency<?> dep : dd.getUnresolvedDependencies()) {
					System.out.println("  "+dep);
				}

				System.out.println("Problems    :");
				for (String s : libExt.getProblems()) {
					System.out.println("  "+s);
				}
				for (BWModule mod : libExt.getModules()) {
					if (!mod.getProblems().isEmpty()) {
						System.out.println("  "+mod.getName()+":");
						for (String s : mod.getProblems()) {
							System.out.println("    "+s);
						}
					}
				}
			}
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * Lists every registered BWProcess service, printing each through its toString. The null
	 * filter matches all registrations, and each service is released right after it is printed.
	 */
	@Descriptor("Print information about all known BW Processes")
	public void lp() throws Exception{
		System.out.println("BW Processes:");
		Collection<ServiceReference<BWProcess>> processes = context.getServiceReferences(BWProcess.class,null);
		if(processes != null){
			for(ServiceReference<BWProcess> ref : processes){
				BWProcess process = context.getService(ref);
				System.out.println("  "+process);
				context.ungetService(ref);
			}
		}
	}

	/**
	 * Overload used when lb is typed without arguments, and as the fallback for unparsable text;
	 * it only prints the usage hint.
	 */
	public void lb() {
		System.err.println(" Need to provide a bundle id (long)");
	}
	/**
	 * Accepts the id as text. A value that Long.parseLong rejects, such as "abc" or "12x", falls
	 * back to the usage hint, and a valid one such as "42" goes to the long overload.
	 */
	public void lb(String bundleId) throws Exception {
		long id = 0;
		try {
			id = Long.parseLong(bundleId);
		} catch (Exception e) {
			lb();
			return;
		}
		lb(id);
	}

	/**
	 * Prints each revision of the bundle with this id: symbolic name, version, type, declared
	 * capabilities and requirements, then that revision's wiring. A capability or requirement
	 * prints on one line as its namespace, then key=value for attributes and key:=value for
	 * directives, each ending in "; ". An unknown id prints an error and returns.
	 */
	@Descriptor("Print information about the bundle wiring")
	public void lb(@Descriptor("ID of the bundle") long bundleid) throws Exception {

		Bundle b = context.getBundle(bundleid);
		if (b == null) {
			System.err.println("No bundle installed with ID "+bundleid);
			return;
		}

		BundleRevisions revisions = b.adapt(BundleRevisions.class);
		System.out.println("Bundle "+b);
		System.out.println(" Revisions:");
		for (BundleRevision revision : revisions.getRevisions()) {
			System.out.println("\n  Revision "+revision+":");

			System.out.println("   symbolic name: "+revision.getSymbolicName());
			System.out.println("   version:       "+revision.getVersion());
			// TYPE_FRAGMENT is a bit flag, so the mask test reports a fragment whenever that bit
			// is set, whatever other bits hold.
			System.out.println("   type:          "+((revision.getTypes() & BundleRevision.TYPE_FRAGMENT)>0 ?
					"fragment" : "bundle"));

			System.out.println("   declared capabilities:");
			// Passing null asks for capabilities in every namespace; requirements and wires below
			// use null the same way.
			if (revision.getDeclaredCapabilities(null) != null) {
				for (BundleCapability bc : revision.getDeclaredCapabilities(null)) {
					System.out.print("     "+bc.getNamespace()+"; ");
					if (bc.getAttributes() != null) {
						for (Map.Entry<String, Object> entry : bc.getAttributes().entrySet()) {
							System.out.print(entry.getKey());
							System.out.print('=');
							System.out.print(entry.getValue());
							System.out.print("; ");
						}
					}
					if (bc.getDirectives() != null) {
						for (Map.Entry<String, String> entry : bc.getDirectives().entrySet()) {
							System.out.print(entry.getKey());
							System.out.print(":=");
							System.out.print(entry.getValue());
							System.out.print("; ");
						}
					}
					System.out.println();
				}
			}

			System.out.println("   declared requirements:");
			if (revision.getDeclaredRequirements(null) != null) {
				for (BundleRequirement br : revision.getDeclaredRequirements(null)) {
					System.out.print("     "+br.getNamespace()+"; ");
					if (br.getAttributes() != null) {
						for (Map.Entry<String, Object> entry : br.getAttributes().entrySet()) {
							System.out.print(entry.getKey());
							System.out.print('=');
							System.out.print(entry.getValue());
							System.out.print("; ");
						}
					}
					if (br.getDirectives() != null) {
						for (Map.Entry<String, String> entry : br.getDirectives().entrySet()) {
							System.out.print(entry.getKey());
							System.out.print(":=");
							System.out.print(entry.getValue());
							System.out.print("; ");
						}
					}
					System.out.println();
				}
			}

			// Each revision prints its own wiring. getWiring returns null when the revision has
			// no wiring, and that case is the "not RESOLVED" branch.
			BundleWiring wiring = revision.getWiring();
			if (wiring != null) {
				System.out.print("\n  Wiring ");
				// The two flags print independently, so a wiring can show, for example, "(removal
				// pending) (in use)".
				if (wiring.isCurrent()) {
					System.out.print("(current)");
				} else {
					System.out.print("(removal pending)");
				}
				if (wiring.isInUse()) {
					System.out.print(" (in use)");
				} else {
					System.out.print(" (not in use)");
				}
				System.out.println(":");

				System.out.println("   provided wires");
				if (wiring.getProvidedWires(null) != null) {
					// A provided wire prints its capability followed by "->" and the bundle that
					// requires it.
					for (BundleWire wire : wiring.getProvidedWires(null)) {
						System.out.print("     "+wire.getCapability().getNamespace()+"; ");
						if (wire.getCapability().getAttributes() != null) {
							for (Map.Entry<String, Object> entry : wire.getCapability().getAttributes().entrySet()) {
								System.out.print(entry.getKey());
								System.out.print('=');
								System.out.print(entry.getValue());
								System.out.print("; ");
							}
						}
						System.out.print(" -> ");
						System.out.println(wire.getRequirerWiring().getBundle());
					}
				}
				System.out.println("   required wires");
				if (wiring.getRequiredWires(null) != null) {
					// A required wire prints the capability it consumes followed by "<-" and the
					// bundle that provides it.
					for (BundleWire wire : wiring.getRequiredWires(null)) {
						System.out.print("     "+wire.getCapability().getNamespace()+"; ");
						if (wire.getCapability().getAttributes() != null) {
							for (Map.Entry<String, Object> entry : wire.getCapability().getAttributes().entrySet()) {
								System.out.print(entry.getKey());
								System.out.print('=');
								System.out.print(entry.getValue());
								System.out.print("; ");
							}
						}
						System.out.print(" <- ");
						System.out.println(wire.getProviderWiring().getBundle());
					}
				}
			} else {
				System.out.println("   The bundle is not RESOLVED");
			}
		}
	}

	/**
	 * Prints every registered ApplicationProperties service in turn; a reference whose getService
	 * returns null is skipped without printing.
	 */
	@Descriptor("Print all application properties")
	public void lap() throws Exception {
		for (ServiceReference<ApplicationProperties> ref : context.getServiceReferences(ApplicationProperties.class,null)) {
			ApplicationProperties props = context.getService(ref);
			if (props != null) {
				try {
					printApplicationProperties(props);
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Prints a dashed separator, then each module name with its properties, one per line through
	 * toString. The empty module name stands for application-level properties and gets that
	 * heading instead; modules "" and "M1" print " Application Properties: " and " M1: ".
	 */
	private void printApplicationProperties(ApplicationProperties props) {
		System.out.println("-----------------------------");
		for (String module : props.getModuleNames()) {
			Map<String,Property> map = props.getProperties(module);
			System.out.println(String.format(" %s: ", ("".equals(module) ? "Application Properties" : module)));

			for (Property p : map.values()) {
				System.out.println("    "+p);
			}
		}
	}
	/**
	 * Calls start on every BWApplication service whose properties match the name and, if given,
	 * the version; an omitted -v yields the empty string and matches all versions. Unlike the
	 * other application commands, a "name:version" argument is not split here, so the whole text
	 * is matched as the name. No match throws IllegalArgumentException.
	 */
	@Descriptor("Start all process starters and their bindings of a BW Application")
	public void startcomps(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String version,
			@Descriptor("Name of the Application") String name) throws Exception{
		String filter;

		// With name App and no version the filter is "(.application.name=App)"; with version 1.0
		// it becomes "(&(.application.name=App)(.application.version=1.0))".
		if ("".equals(version)) {
			filter = String.format("(.application.name=%s)", name);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", name, version);
		}
		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException("Invalid application and version combination");
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				// Each reference is released in its own finally, so a failing start still releases
				// that service, though the exception ends the loop before later matches.
				try {
					app.start();
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Stops applications through DeploymentAdmin admins rather than BWApplication services. The
	 * name may carry a version after a colon, and an explicit -v takes precedence over that
	 * suffix.
	 */
	@Descriptor("Stop an Application gracefully")
	public void stopapp(
			@Descriptor("If set causes the application to shutdown gracefully")
			@Parameter(names={"-g", "--graceful"}, absentValue="true",presentValue="false") boolean graceful,
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		ServiceReference<DeploymentAdmin> ref = context.getServiceReference(DeploymentAdmin.class);
		if (ref ==  null) {
			System.err.println("DeploymentAdmin service is not registered");
			return;
		}

		// Turns the absent-version marker into null, so one test below covers both ways of
		// omitting it. "App:1.0" gives App and 1.0; "App:1.0" with -v 2.0 gives App and 2.0; "App"
		// alone leaves the version null.
		if ("".equals(appVersion)) {
			appVersion = null;
		}
		String[] arr = appName.split(":");
		appName = arr[0];
		if (appVersion == null && arr.length>1) {
			appVersion = arr[1];
		}

		try {
			DeploymentAdmin da = context.getService(ref);
			Collection<ApplicationAdmin> admins = new ArrayList<ApplicationAdmin>();
			// Without a version, every admin whose name equals appName exactly is collected, one
			// per deployed version; when none match, the list stays empty and nothing is stopped,
			// with no message.
			if (appVersion == null) {
				Collection<ApplicationAdmin> ads = da.getApplicationAdmins();
				for (ApplicationAdmin aas : ads) {
					if (aas.getName().equals(appName)) {
						admins.add(aas);
					}
				}
			} else {
				// Exact lookup by name and version; null means that pair is not deployed, which is
				// reported.
				ApplicationAdmin aa = da.getApplicationAdmin(appName, appVersion);
				if(aa == null){
					System.err.println("No such application");
				} else {
					admins.add(aa);
				}
			}
			for (ApplicationAdmin aa : admins) {
				aa.stop();
			}
		} finally {
			// DeploymentAdmin is released after all selected admins have been stopped or one of
			// them has thrown.
			context.ungetService(ref);
		}
	}

	/**
	 * Selects admins the same way as stopapp, but an empty selection throws
	 * IllegalArgumentException. An application whose bundle is already ACTIVE is reported and
	 * skipped instead of started.
	 */
	@Descriptor("Starts an Application")
	public void startapp(
            @Descriptor("Version of the Application. If omitted all versions are affected.")
            @Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
            @Descriptor("Name of the Application") String appName) throws Exception{
		ServiceReference<DeploymentAdmin> ref = context.getServiceReference(DeploymentAdmin.class);
		if (ref ==  null) {
			System.err.println("DeploymentAdmin service is not registered");
			return;
		}

		if ("".equals(appVersion)) {
			appVersion = null;
		}
		String[] arr = appName.split(":");
		appName = arr[0];
		if (appVersion == null && arr.length>1) {
			appVersion = arr[1];
		}
		try {
			DeploymentAdmin da = context.getService(ref);
			Collection<ApplicationAdmin> admins = new ArrayList<ApplicationAdmin>();
			if (appVersion == null) {
				// Set to the empty string so that the error message below reads "version []"
				// rather than "version [null]" when no admin has the name.
				appVersion = "";
				Collection<ApplicationAdmin> ads = da.getApplicationAdmins();
				for (ApplicationAdmin aas : ads) {
					if (aas.getName().equals(appName)) {
						admins.add(aas);
					}
				}
			} else {
				ApplicationAdmin aa = da.getApplicationAdmin(appName, appVersion);
				if (aa != null) {
					admins.add(aa);
				}
			}
			if (admins.isEmpty()) {
				throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
			}
			for (ApplicationAdmin aa : admins) {
				// The bundle state alone decides "already running"; any state other than ACTIVE
				// leads to start being called.
				if (aa.getInternalModel().getBundle().getState() == Bundle.ACTIVE) {
					System.out.println(String.format("Application[%s:%s] is already running",appName, aa.getInternalModel().getVersion()));
					continue;
				}
				aa.start();
			}
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * Calls pause on each matching BWApplication service. This and the following application
	 * commands share one pattern. They split "name:version", let an explicit -v win, build the
	 * filter, throw IllegalArgumentException when nothing matches, and release each service in its
	 * own finally.
	 */
	@Descriptor("Stop the process starters and their bindings and pause all jobs of a BW Application")
	public void pauseapp(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		// Here the empty string itself marks an omitted -v, so the colon suffix is used only then;
		// "App:2.0" with no -v filters on version 2.0.
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		// A null or empty result both count as no match, and the message names the name and
		// version that were tried.
		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.pause();
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Same selection as pauseapp; each matching application service gets resume.
	 */
	@Descriptor("Start the process starters and their bindings and resume all jobs of a BW Application")
	public void resumeapp(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.resume();
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Same selection as pauseapp; each matching application service gets startProcessStarters.
	 */
	@Descriptor("Start the process starters of a BW Application")
	public void startps(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.startProcessStarters();
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Same selection as pauseapp; each matching application service gets stopProcessStarters.
	 */
	@Descriptor("Stop the process starters of a BW Application")
	public void stopps(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.stopProcessStarters();
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Passes the component name unchanged to startComponent on every matched application. With -v
	 * omitted, a component of that name is started in each deployed version.
	 */
	@Descriptor("Start the specific component of a BW Application")
	public void startcomp(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName,
			@Descriptor("Name of the Component") String componentName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.startComponent(componentName);
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Passes the component name unchanged to stopComponent on every matched application, so with
	 * -v omitted it applies to each deployed version.
	 */
	@Descriptor("Stop the specific component of a BW Application")
	public void stopcomp(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName,
			@Descriptor("Name of the Component") String componentName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					app.stopComponent(componentName);
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Searches each matched application's components for the first exact name match, then prints
	 * its name, state, starter state and activation.
	 */
	@Descriptor("Get the detail of specific component of a BW Application")
	public void getcompdetail(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName,
			@Descriptor("Name of the Component") String componentName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					Collection<Component> components = app.getComponents();
					Component targetComponent = null;
					for(Component comp: components){
						if(comp.getName().equals(componentName)){
							targetComponent = comp;
							break;
						}
					}
					// Thrown inside the try, so this service is still released, but matched
					// applications later in the loop are not printed.
					if(targetComponent == null){
						throw new IllegalArgumentException(String.format("Invalid component [%s]", componentName));
					}else{
						System.out.println("name: "+targetComponent.getName());
						System.out.println("state: "+targetComponent.getState());
						System.out.println("starter state: "+targetComponent.getComponentStatus().getStarterState().toString());
						System.out.println("activation status: "+targetComponent.getComponentStatus().getActivation().toString());
					}
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Prints one component name per line for every matched application; when several versions
	 * match, their lists follow each other without a separator.
	 */
	@Descriptor("Get the list of components of a BW Application")
	public void getcomps(
			@Descriptor("Version of the Application. If omitted all versions are affected.")
			@Parameter(names={"-v", "--version"}, absentValue="") String appVersion,
			@Descriptor("Name of the Application") String appName) throws Exception{
		String[] arr = appName.split(":");
		appName = arr[0];
		if ("".equals(appVersion) && arr.length>1) {
			appVersion = arr[1];
		}

		String filter;
		if ("".equals(appVersion)) {
			filter = String.format("(.application.name=%s)", appName);
		} else {
			filter = String.format("(&(.application.name=%s)(.application.version=%s))", appName, appVersion);
		}

		Collection<ServiceReference<BWApplication>> refs = context.getServiceReferences(BWApplication.class, filter);
		if (refs == null || refs.isEmpty()) {
			throw new IllegalArgumentException(String.format("Invalid application [%s] version [%s]", appName, appVersion));
		} else {
			for (ServiceReference<BWApplication> ref : refs) {
				BWApplication app = context.getService(ref);
				try {
					Collection<Component> components = app.getComponents();
					for(Component comp: components){
						System.out.println(comp.getName());
					}
				} finally {
					context.ungetService(ref);
				}
			}
		}
	}

	/**
	 * Builds the filter "(service.pid=<pid>)" and deletes only when exactly one configuration
	 * matches; zero matches and several matches both print the same message and delete nothing.
	 */
	@Descriptor("Delete a configuration with a given PID")
	public void dc(
			@Descriptor("PID of the configuration") String pid) throws Exception {
		ServiceReference<ConfigurationAdmin> ref = context.getServiceReference(ConfigurationAdmin.class);
		if (ref == null) {
			System.err.println("No ConfigurationAdmin service found");
			return;
		}
		// The reference was checked above; the service is released in the finally that follows.
		ConfigurationAdmin configurationAdmin = context.getService(ref);
		try {
	        org.osgi.service.cm.Configuration[] configs = configurationAdmin.listConfigurations("(service.pid="+pid+")");
	        if (configs != null && configs.length == 1) {
	        	org.osgi.service.cm.Configuration cfg = configs[0];
	        	cfg.delete();
	        } else {
	        	System.out.println(pid+" not found or multiple entries");
	        }
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * Passing a null filter to listConfigurations lists all configurations.
	 */
	@Descriptor("Print all CAS configuration details")
	public void lcfg() throws Exception {
		lcfg(null);
	}

	/**
	 * Prints pid, bundle location and sorted properties for each configuration matching the
	 * filter; a null result prints nothing. printDictionary is called with filterPrivate false, so
	 * keys beginning with a dot are shown too.
	 */
	@Descriptor("Print CAS configuration details")
	public void lcfg(@Descriptor("Filter expression") String filter) throws Exception {
		ServiceReference<ConfigurationAdmin> ref = context.getServiceReference(ConfigurationAdmin.class);
		if (ref == null) {
			System.err.println("No ConfigurationAdmin service found");
			return;
		}
		ConfigurationAdmin configurationAdmin = context.getService(ref);
		try {
	        org.osgi.service.cm.Configuration[] configs = configurationAdmin.listConfigurations(filter);
	        if (configs != null) {
	        	for (org.osgi.service.cm.Configuration cfg : configs) {
	        		System.out.println(" pid: "+cfg.getPid());
	        		System.out.println(" location: "+cfg.getBundleLocation());
	        		printDictionary(cfg.getProperties(), "properties", false);
	        		System.out.println();
	        	}
	        }
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * Removes all CAS configurations
	 */
	@Descriptor("Delete all configurations")
	public void dc() throws Exception {
		// Deletes, one by one, every configuration listed for a null filter. There is no
		// confirmation, and an exception from one delete ends the loop, leaving later
		// configurations in place.
		ServiceReference<ConfigurationAdmin> ref = context.getServiceReference(ConfigurationAdmin.class);
		if (ref == null) {
			System.err.println("No ConfigurationAdmin service found");
			return;
		}
		ConfigurationAdmin configurationAdmin = context.getService(ref);
		try {
	        org.osgi.service.cm.Configuration[] configs = configurationAdmin.listConfigurations(null);
	        if (configs != null) {
	        	for (org.osgi.service.cm.Configuration cfg : configs) {
	        		cfg.delete();
	        	}
	        }
		} finally {
			context.ungetService(ref);
		}
	}

	@Descriptor("Print information about AppNode system process")
	public void appnodeprocessinfo() throws Exception {
		// Prints a two-column table of process figures from SigarUtil, or nothing when it returns
		// null. getUpSince is treated as a duration in milliseconds and split into days and
		// zero-padded hours, minutes and seconds.
		SystemProcessInfo info = SigarUtil.getSystemProcessInfo();
		if(info !=null){
			long uptime = info.getUpSince();
			// Each unit is taken modulo the next larger one. For 90061000 ms: 90061 s % 60 = 1,
			// 1501 min % 60 = 1, 25 h % 24 = 1, and 1 day, so the value prints as "1d 01:01:01".
			String seconds = padLeft(TimeUnit.MILLISECONDS.toSeconds(uptime) % 60);
			String minutes = padLeft(TimeUnit.MILLISECONDS.toMinutes(uptime) % 60);
			String hours = padLeft(TimeUnit.MILLISECONDS.toHours(uptime) % 24);
			long days = TimeUnit.MILLISECONDS.toDays(uptime);

			// Reads the property directly, so an unset bw.appnode prints null here, while the
			// prompt uses the fallback name.
			System.out.println(String.format("%-25s\t%-20s", "AppNode Name:", context.getProperty("bw.appnode")));

			// %-25s left-aligns each label in 25 characters; a tab and the value, left-aligned in
			// 20, follow.
			System.out.println(String.format("%-25s\t%-20s","System Process ID:",  info.getSystemProcessId()));
			System.out.println(String.format("%-25s\t%-20s","Number of Active Threads:",  info.getActiveThreadCount()));
			System.out.println(String.format("%-25s\t%-20s","Total Memory(in bytes):",  info.getTotalMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Free Memory(in bytes):",  info.getFreeMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Used Memory(in bytes):",  info.getUsedMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Percent Memory Used:",  info.getPercentMemoryUsed()));
			System.out.println(String.format("%-25s\t%-20s","Percent CPU Used:",  info.getPercentCpuUsed()));
			System.out.println(String.format("%-25s\t%-20s","Up Time:",  String.format("%sd %s:%s:%s", days, hours,minutes,seconds)));
			System.out.println(String.format("%-25s\t%-20s","Total Heap Memory(in bytes):",  info.getTotalHeapMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Free Heap Memory(in bytes):",  info.getFreeHeapMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Used Heap Memory(in bytes):",  info.getUsedHeapMemoryInBytes()));
			System.out.println(String.format("%-25s\t%-20s","Max Heap Memory(in bytes):",  info.getMaxHeapMemoryInBytes()));
		}
	}

	/**
	 * Maps the level text, case-insensitively, to a LogLevel and passes it with the logger name to
	 * changeLogLevel, then prints the level string that call returns. An omitted -l leaves the
	 * level null, and null is passed on. Any other unrecognised text, for example "fatal", prints
	 * the allowed values and changes nothing.
	 */
	@Descriptor("Set log level of given logger")
	public void setloglevel(
			@Descriptor("Log level to set. The valid values are {Trace, Debug, Info, Error, Warn}. If not provided, log level is set to parent log level.")
			@Parameter(names={"-l", "--level"}, absentValue="") String logLevel,
			@Descriptor("Name of the Logger") String loggerName) throws Exception {
		ServiceReference<LoggerConfigurationManager> ref = context.getServiceReference(LoggerConfigurationManager.class);
		if (ref == null) {
			System.err.println("No LoggerConfigurationManager service found");
			return;
		}
		try {
			LoggerConfigurationManager loggerManager = context.getService(ref);
			LoggerConfigurationManager.LogLevel level = null;
			if(!logLevel.equalsIgnoreCase("")){
				if(logLevel.equalsIgnoreCase("trace")){
					level = LoggerConfigurationManager.LogLevel.Trace;
				}else if(logLevel.equalsIgnoreCase("debug")){
					level = LoggerConfigurationManager.LogLevel.Debug;
				}else if(logLevel.equalsIgnoreCase("info")){
					level = LoggerConfigurationManager.LogLevel.Info;
				}else if(logLevel.equalsIgnoreCase("error")){
					level = LoggerConfigurationManager.LogLevel.Error;
				}else if(logLevel.equalsIgnoreCase("warn")){
					level = LoggerConfigurationManager.LogLevel.Warn;
				}else{
					System.out.println("Log level ["+logLevel+"] is not valid. It must be one of {Trace, Debug, Info, Error, Warn}.");
					return;
				}
			}
			String newLogLevel = loggerManager.changeLogLevel(loggerName, level);
			System.out.println("Log level of Logger ["+loggerName+"] is set to ["+newLogLevel+"]");
		} finally {
			// Released on every path, including the early return for an invalid level.
			context.ungetService(ref);
		}
	}

	/**
	 * Prints one block per configured logger: name, level, additivity and, when the array is
	 * non-null, its appenders one per line. A null or empty collection prints a single message
	 * instead.
	 */
	@Descriptor("Print all loggers currently configured on the appnode")
	public void lloggers() {
		ServiceReference<LoggerConfigurationManager> ref = context.getServiceReference(LoggerConfigurationManager.class);
		if (ref == null) {
			System.err.println("No LoggerConfigurationManager service found");
			return;
		}
		try {
			LoggerConfigurationManager loggerManager = context.getService(ref);
			Collection<LoggerInfo> loggerList = loggerManager.getLoggers();
			if(loggerList == null || loggerList.isEmpty()){
				System.out.println("No logger configuration found");
				return;
			}

			for (LoggerInfo logger : loggerList) {
				System.out.println("\t------------------------------------------------");
				// Each block is assembled first, so it is written with one println after the
				// dashed separator.
				StringBuffer sb = new StringBuffer();
				sb.append("\t\tLogger Name:"+logger.getLoggerName()).append("\n");
				sb.append("\t\tLog Level:"+logger.getLogLevel()).append("\n");
				sb.append("\t\tisAdditive:"+logger.isAdditive());

				String[] appenderList = logger.getAppenderList();
				if(appenderList != null){
					sb.append("\n\t\tAppenders:");
					for(String appender : appenderList){
						sb.append("\n\t\t\t").append(appender);
					}
				}
				System.out.println(sb.toString());
			}
		} finally {
			context.ungetService(ref);
		}
	}

	/**
	 * Utility method to pad left a single digit number with a leading zero. Numbers greater than 9 are returned
	 * as they are.
	 *
	 * @param s
	 *            the number to pad
	 * @return padded number, as string.
	 */
	private String padLeft(final long s) {
		// %1$2s right-aligns in two characters, so 7 becomes " 7" and then "07", and 0 gives "00".
		// A negative value such as -3 already fills two characters and comes back unchanged.
		if (s <= 9) {
			return String.format("%1$2s", s).replace(" ", "0");
		} else {
			return String.format("%s", s);
		}
	}

	/**
	 * Prints the entries as "key = value" lines, in the order left by StringUtils.sortByString,
	 * under an optional title line and followed by a blank line. A null dictionary prints nothing,
	 * not even the title.
	 */
	private void printDictionary(Dictionary<?, ?> dic, String title, boolean filterPrivate) {
		if (dic == null) {
			return;
		}
		int count = dic.size();
		// Keys are copied into an array sized from size() and cast to String, as configuration
		// dictionaries use String keys.
		String[] keys = new String[count];
		Enumeration keysEnum = dic.keys();
		int i = 0;
		while (keysEnum.hasMoreElements()) {
			keys[i++] = (String)keysEnum.nextElement();
		}
		StringUtils.sortByString(keys);
		if (title != null) {
			System.out.println(title);
		}
		for (i=0; i<count; i++) {
			// With filterPrivate true, keys starting with a dot are hidden; the only caller in
			// this class passes false.
			if (!filterPrivate || !keys[i].startsWith(".")) {
				System.out.println(String.format("  %s = %s", keys[i], dic.get(keys[i])));
			}
		}
		System.out.println();
	}

	/**
	 * Nothing happens before a command; the prompt is set only after it.
	 */
	public void beforeExecute(CommandSession session, CharSequence commandLine) {
	}

	public void afterExecute(CommandSession session, CharSequence commandLine, Exception e) {
		session.put("prompt", String.format("\n[%s]\n%s@%s> ", e, login, nodeName));
	}

	public void afterExecute(CommandSession session, CharSequence commandLine, Object result) {
		session.put("prompt", String.format("\n%s@%s> ", login, nodeName));
	}
}
