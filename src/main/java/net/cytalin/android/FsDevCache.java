package net.cytalin.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Stores strings as files under the app cache directory, inside the given subpath.
 */
public class FsDevCache {
	
	File cacheDir;
	String pathCache;
	Context context;
	
	/**
	 * @param pathCache Diretório para lista de arquivos com caches diferenciados
	 * @param context Contexto para executar a operação
	 */
	
	public FsDevCache(String pathCache, Context context) {
		
		cacheDir = context.getCacheDir().getAbsoluteFile();
		this.pathCache = pathCache + File.separator;
		this.context = context;
		
		String path = "" ;

		// Creates each level in turn. For example, ".nt/json" makes ".nt" and then ".nt/json".
		for (String s: pathCache.split("/")){
		    path += s;
		    new File(cacheDir, path).mkdirs();
		    path += "/";
		}
	}
	
	/**
	 * @param file Nome do arquivo
	 * @param bin Conteúdo do arquivo em formato String
	 */
	
	public void save(String file, String bin) {
		File cacheFile = new File(cacheDir, pathCache + file);
		
		// The old file is removed before writing. Write errors are swallowed, so a failed save can
		// leave no file; the writer is closed either way.
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		
		try (BufferedWriter writer = new BufferedWriter(new FileWriter (cacheFile))) {
			writer.write (bin);
			writer.flush();
		} catch (Exception ex) {}
	}
	
	/**
	 * @param file Nome do arquivo em cache
	 * @return O arquivo em formato String. Se esse não existir retornará <code>null</code>
	 */
	
	public String get(String file) {
		File f = new File (cacheDir, pathCache + file);
		boolean load = f.exists();
		
		try {

			if (load) {
				try (BufferedReader bufferedReader = new BufferedReader(new FileReader(f))) {
					StringBuilder stringBuilder = new StringBuilder("");
					int c;
					
					// Read a character at a time, so line breaks come back as they were saved.
					while ((c = bufferedReader.read()) != -1) {
						stringBuilder.append((char) c);
					}

					return stringBuilder.toString();
				}
			}
		} catch (Exception ex) {}
		
		return null;
	}
}
