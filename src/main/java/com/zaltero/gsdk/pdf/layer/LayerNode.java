package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A node in a layer tree. Whether it is the root is fixed at construction and passed to the native
 * clear. Nodes from getChildren are never root.
 */
public class LayerNode 
{
	private long handle = 0L;
	private boolean isRoot = false;
	
	private LayerNode(long handle, boolean isRoot)
	{
		this.handle = handle;
		this.isRoot = isRoot;
	}
	public long getHandle()
	{
		return handle;
	}
	
	/**
	 * Get the node's name
	 * @return 
	 * @throws PDFException 
	 */
	public String getName() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		// No status code comes back from this call, so whatever the native side returns is passed
		// straight through.
		return Na_getName(handle);
	}
	
	/**
	 * Get a layer from layer node
	 * @return Instance of Layer object.
	 * @throws PDFException
	 */
	public Layer getLayer() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		Long layerHandle = new Long(0L);
		// The return status is not reported. A zero handle is read as "this node has no layer" and
		// gives null.
		Na_getLayer(handle, layerHandle);
		if(layerHandle.longValue() == 0L)
		{
			return null;
		}

		Layer layer = null;
		// The Layer constructor is private, so it is reached by reflection. newInstance unboxes
		// the Long holder to the long parameter.
		Class<Layer> clazz = Layer.class;
		Class<?>[] args = new Class<?>[1];
		args[0] = long.class;
		Constructor<Layer> constructor =  null;
		try {
			constructor = clazz.getDeclaredConstructor(args);
			constructor.setAccessible(true);
			Object[] object = new Object[1];
			object[0] = layerHandle;
			
			try {
				layer = constructor.newInstance(object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			// This runs whether or not newInstance succeeded. Reflection failures are only
			// printed, so the method then returns null, the same as for a node without a layer.
			constructor.setAccessible(false);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return layer;
	}
	
	/**
	 * Get the number of children under layer node
	 * @return
	 * @throws PDFException
	 */
	public int countChildren() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		Integer count = new Integer(0);
		// The status is not checked. The count stays 0 if the native call writes nothing.
		Na_countChildren(handle, count);
		
		return count;
	}
	/**
	 * Get layer node's child according to its index
	 * @param index The index of the child, used to work with countChildren.
	 * @return
	 * 	Instance of LayerNode object. If no child node, return null
	 * @throws PDFException
	 */
	public LayerNode getChildren(int index) throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
        if(index<0)
        {
			throw new PDFException(PDFException.ERRCODE_PARAM);
		}
        
        Long childrenHandle = new Long(0L);
        int ret = Na_getChildren(handle, index, childrenHandle);
        // -14 means there is no child at this index and is returned as null instead of thrown.
        if(PDFException.ERRCODE_NOTFOUND == ret)
        {
        	return null;
        }
        if(ret!=0&&PDFException.ERRCODE_NOTFOUND!=ret)
        {
        	throw new PDFException(ret);
        }

        return new LayerNode(childrenHandle, false);
	}
	/**
	 * Clear the layer node, then release the object. It will be invalid after clear
	 * @throws PDFException
	 */
	public void clear() throws PDFException
	{
		if(handle == 0L)
		{
			throw new PDFException(PDFException.ERRCODE_INVALIDHANDLE);
		}
		
		int ret = Na_clear(handle, isRoot);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// After a successful clear, every later call on this node throws 9999.
		handle = 0L;
	}
	
    private native String Na_getName(long nodeHandle);
    private native void Na_getLayer(long nodeHandle, Long layerHandle);
	private native void Na_countChildren(long nodeHandle, Integer count);
    private native int Na_getChildren(long nodeHandle, int index, Long childrenHandle);
    private native int Na_clear(long nodeHandle, boolean isRoot);
    
}
