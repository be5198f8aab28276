/*
 * Maps numbers between two lookup tables loaded once from bundled resources, interpolating
 * linearly between neighbouring entries. interpolateForward takes a key value and gives a target
 * value, and interpolateInverse does the reverse. Both load the tables lazily under a shared lock.
 * reset drops the tables so the next call loads them again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LatLonTable
{
	private static volatile int[] target;
	private static volatile int[] key;
	private static Object lock=new Object();
	private static Class ownerClass;
	
	protected static void reset()
	{
		synchronized(lock)
		{
			target=null;
			key=null;
		}
	}

	private static void load()
	{
		// Unlocked fast path. target is published last, after both arrays are filled, so a thread
		// that sees it non-null sees complete tables.
		if(target!=null && key!=null) return;
		synchronized(lock)
		{
			if(target==null || key==null)
			{
				try
				{
					String latFile="/lats.dat";
					String lonFile="/globals.dat";

					byte[] latData=null,lonData=null;
					InputStream is;
					
					if((is=(ownerClass==null ? (ownerClass=loadClass("unnamed.LatLonTable")):ownerClass).getResourceAsStream(latFile))!=null)
					{
						latData=readAll(is);
						is.close();
					}
					if((is=(ownerClass==null ? (ownerClass=loadClass("unnamed.LatLonTable")):ownerClass).getResourceAsStream(lonFile))!=null)
					{
						lonData=readAll(is);
						is.close();
					}
					
					Runtime.getRuntime().freeMemory();
					// The entry count is the lat resource length divided by four, and both
					// resources are read at the same offsets. Any exception here, including a
					// missing resource, is swallowed and leaves the tables null, so a later call
					// tries again.
					int[] t=new int[latData.length/4];
					int[] k=new int[latData.length/4];
					int offset=0;
					for(int i=0; i<t.length; i++)
					{
						t[i]=PackedNumberCodec.readInt(latData,offset);
						k[i]=PackedNumberCodec.readInt(lonData,offset);
						offset+=4;
					}
					key=k;
					target=t;
					Runtime.getRuntime().freeMemory();
				}
				catch(Exception e){}
			}
		}
	}
	
	/** The rest of is, read to its end: available() may tell less than the whole resource. */
	static byte[] readAll(InputStream is) throws IOException
	{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] buf=new byte[4096];
		int n;
		while((n=is.read(buf))!=-1) out.write(buf,0,n);
		return out.toByteArray();
	}

	public static int interpolateForward(int lon)
	{
		load();
		// key is treated as descending: values at or above the first key clamp to the first
		// target, and values at or below the last key clamp to the last target.
		if(lon>=key[0]) return target[0];
		else if(lon<=key[key.length-1]) return target[target.length-1];
		int keyIndex=findIndex(lon,0,key.length-1,key,false);
		return (int)interpolate(key[keyIndex],target[keyIndex],key[keyIndex+1],target[keyIndex+1],lon,false);
	}

	public static int interpolateInverse(int lat)
	{
		load();
		// target is treated as ascending, with the same clamping at both ends.
		if(lat<=target[0]) return key[0];
		else if(lat>=target[target.length-1]) return key[key.length-1];
		int targetIndex=findIndex(lat,0,target.length-1,target,true);
		return (int)interpolate(target[targetIndex],key[targetIndex],target[targetIndex+1],key[targetIndex+1],lat,true);
	}

	private static int findIndex(int v, int i, int j, int[] list, boolean ascending)
	{
		// Halves the range until i and j are adjacent. It returns the lower index, so list[i] and
		// list[i+1] bracket v, or it returns m on an exact hit.
		if(j-i<=1) return i;
		int m=(i+j)/2;
		if(ascending)
		{
			if(v<list[m]) return findIndex(v,i,m,list,ascending);
			else if(v>list[m]) return findIndex(v,m,j,list,ascending);
			else return m;
		}
		else
		{
			if(v>list[m]) return findIndex(v,i,m,list,ascending);
			else if(v<list[m]) return findIndex(v,m,j,list,ascending);
			else return m;
		}
	}
	
	private static long interpolate(int x0, int y0, int x1, int y1, int x, boolean inverse)
	{
		if(x1-x0==0) return y0;
		int dx=x1-x0, dy=y1-y0, dxx=x-x0;
		// Long products avoid int overflow, and the division truncates toward zero.
		int y=(int)(((long)dy*(long)dxx)/(long)dx);
		// Example: interpolate(0,0,10,100,3,true) gives 100*3/10 = 30.
		if(inverse) return y+y0;
		// pick the neighbouring value whose back-projection lies closer to x
		int yMin=(int)(((long)dx*(long)(y<0 ? y-1:y+1))/(long)dy);
		int yMax=(int)(((long)dx*(long)y)/(long)dy);
		int deltaCandidateMin=Math.abs(yMin-dxx);
		int deltaCandidateMax=Math.abs(yMax-dxx);
		// Example: (0,0,3,1,2,false) gives y=0, yMin=3 and yMax=0. The distances are 1 and 2, so
		// the result is 1 rather than the truncated 0.
		return deltaCandidateMin<deltaCandidateMax ? y+y0+(y<0 ? -1:1):y+y0;
	}
	
	private static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			// A missing class surfaces as an error that carries the original message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
