package com.obvelin.huawei.platform.core;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

/**
 * Search, install and uninstall methods declare Exception, so callers must handle failure.
 * installIU and uninstallIU return an int whose meaning the implementation defines.
 */
public interface IToolManager {

	/**
	 * No keys are declared for this map; which entries it holds is up to the implementation.
	 */
	Map<String, String> getToolInfo(IInstallableUnit unit);

	/**
	 * Get Eclipse's platform version.
	 * 
	 * @return
	 * @throws Exception
	 */
	public ToolDescriptor findPlatformTool() throws Exception;

	/**
	 * Search platform or tool IU by the specified name and version.
	 * 
	 * @param toolName
	 * @param toolVersion
	 * @return
	 * @throws Exception
	 */
	public IInstallableUnit findInstallIU(String toolName, String toolVersion)
			throws Exception;

	/**
	 * Install platform or tool by specified IU.
	 * 
	 * @param profileId
	 * @param iu
	 * @return
	 * @throws Exception
	 */
	public int installIU(String profileId, IInstallableUnit iu,
			IProgressMonitor monitor) throws Exception;

	/**
	 * Uninstall platform or tool by specified IU.
	 * 
	 * @param iu
	 * @return
	 * @throws Exception
	 */
	public int uninstallIU(IInstallableUnit iu, IProgressMonitor monitor)
			throws Exception;

	/**
	 * The install tool IUs.
	 * 
	 * @return
	 */
	public List<IInstallableUnit> getInstalledToolIUs();

	/**
	 * The installed tool IUs and the platform IUs.
	 * 
	 * @return
	 */
	public List<IInstallableUnit> getInstalledToolAndPlatformIUs();

	/**
	 * Search installed tool IU with specified name.
	 * 
	 * @param name
	 * @param monitor
	 * @return
	 * @throws Exception
	 */
	public IInstallableUnit findToolUnit(String name, IProgressMonitor monitor)
			throws Exception;

	/**
	 * if specified IU is platform, return true
	 * 
	 * @param iu
	 * @return
	 */
	public boolean isPlatformUnit(IInstallableUnit iu);

	/**
	 * Get the installed tool IUs's name, except platform.
	 * 
	 * @param installedToolFeatures
	 * @return
	 */
	public String[] getToolNames(List<ToolDescriptor> installedToolFeatures);

	/**
	 * Collect the installed tool Ids.
	 * 
	 * @param ius
	 * @return
	 */
	public List<ToolDescriptor> collectFeatureTools(List<IInstallableUnit> ius);
	
	/**
	 * Collect the installed tool Ids contain eclipse.
	 * @param ius
	 * @return
	 */
	public List<ToolDescriptor> collectFeatureToolsAndPlatform(List<IInstallableUnit> ius);

	/**
	 * Get the Plugins which included IU.
	 * 
	 * @param iu
	 * @return
	 */
	public Set<String> getToolPlugins(IInstallableUnit iu);

	/**
	 * Takes a profile id, as installIU does, while uninstallIU takes none and leaves the profile
	 * choice to the implementation.
	 */
	public IInstallableUnit findPlatformUpdatableUnit(String profileId,
			IProgressMonitor monitor) throws Exception;

	/**
	 * Get the java class: IProvisioningAgent.
	 * 
	 * @return
	 */
	IProvisioningAgent getAgent();

	/**
	 * Search and return the specified site of bundle.
	 * 
	 * @param id
	 * @return
	 */
	public URI getSite(String id);
	
	/**
	 * If IU is a tool, return true.
	 * 
	 * @param iu
	 * @return
	 */
	public boolean isToolUnit(IInstallableUnit iu);
}
