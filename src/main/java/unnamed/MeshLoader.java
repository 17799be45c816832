package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;

/**
 * Loads mesh models from a resource and provides the global
 * indexed mesh table shared across the game.
 */
public final class MeshLoader
{
	// /////////////////////////////////////////////////////////////////////////
	// Data

	/** Global indexed mesh table, populated by {@link #loadMeshes}. */
	private static Vector meshes = new Vector();


	// /////////////////////////////////////////////////////////////////////////
	// Functions

	// load meshes from the named resource
	private static boolean loadMeshes(String fullname)
	{
		Object loader = null;
		SoundManager.loadModels("/" + fullname);
		Mesh m;
		int i = 1;
		// Mesh indices are read from 1 upward until the first null, so the table holds a
		// contiguous run and a gap ends loading early.
		while((m = SoundManager.getMesh(i, 1)) != null) {
			meshes.addElement(m);
			i++;
		}
		SoundManager.releaseModels();
		// Only the first mesh gets the alpha threshold; this throws if the resource yielded no
		// meshes.
		Appearance ap = ((Mesh)meshes.firstElement()).getAppearance(0);	
		CompositingMode cm = new CompositingMode();
		cm.setAlphaThreshold(0.5f);
		ap.setCompositingMode(cm);
		
		return true;
	}

	public static Mesh getMesh(int index)
	{
		// Out-of-range indices, including any index on an empty table, give null rather than an
		// exception.
		if(index < 0 || index > meshes.size() - 1)
			return null;
		return (Mesh)meshes.elementAt(index);
	}
	
	// read the mesh resource name and load the meshes once.
	public static boolean readMeshes(DataInputStream ds)
	{
		try
		{
			String meshFullName = "";
			// The name is stored as a short length followed by that many chars; a zero or negative
			// length leaves it empty.
			short length = ds.readShort();
			for (int i = 0; i < length; i++)
				meshFullName = meshFullName + ds.readChar();
			// Loading happens once; later calls still consume the name from the stream but keep
			// the existing table.
			if (meshes == null || meshes.isEmpty())
				return loadMeshes(meshFullName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
