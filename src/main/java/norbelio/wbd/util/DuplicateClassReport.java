/*
 * Reports source files that share a base name across the layer directories of the development
 * area. The constructor walks each layer's src tree and records every .java, .css, .jsp and .js
 * file in srcFiles under its name without extension, as paths relative to the development
 * directory. main then prints each name found more than once, when needToReport says the group
 * involves ttWbd outside its widgets package, one line per file: the layer padded to 12
 * characters, then the dotted path.
 */
package norbelio.wbd.util;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import norbelio.repository.RepositoryException;
import norbelio.repository.NorbeLio;

public class DuplicateClassReport
{
    /**
     * Maps a base name such as Foo to relative paths such as ttWbd/src/norbelio/wbd/Foo.java.
     */
    Hashtable<String,Vector<String>> srcFiles;
    
    public DuplicateClassReport() throws RepositoryException
    {
        this.srcFiles = new Hashtable<String,Vector<String>>();
        
        String develDir = NorbeLio.getDevelDir();
        File dev = new File(develDir);
        for (File layerDir : dev.listFiles()) {
            if (layerDir.isDirectory()) {
                String srcDir = layerDir.getAbsolutePath() + File.separator + "src";
                File src = new File(srcDir);
                if (src.exists() && src.isDirectory()) {
                    // The development directory plus '/' is passed as the prefix so that
                    // checkClasses can strip it and keep paths that start with the layer name.
                    checkClasses(develDir + "/", src);
                }
            }
        }
    }
    
    private void checkClasses(String prefix, File src)
    {
        for (File f : src.listFiles()) {
            String name = f.getName();
            // CVS folders and dot-named entries are skipped at every depth.
            if (name.equals("CVS"))
                continue;
            if (name.startsWith("."))
                continue;
            
            if (f.isDirectory()) {
                checkClasses(prefix, f);
                
            } else {
                // It's a file, ignore unless a java, css, jsp or js file
                if (name.endsWith(".java") || name.endsWith(".css") || name.endsWith(".jsp") || name.endsWith(".js")) {

                    // Work out the path
                    int pos = name.lastIndexOf(".");
                    // The extension is dropped so that files of different types with the same
                    // name, such as Cart.java and Cart.js, fall into one group.
                    name = name.substring(0, pos);
                    String fullName = f.getAbsolutePath();
                    fullName = fullName.substring(prefix.length());
                    Vector<String> listForThisName = srcFiles.get(name);
                    if (listForThisName == null) {
                        listForThisName = new Vector<String>();
                        srcFiles.put(name, listForThisName);
                    }
                    listForThisName.add(fullName);
                }
            }
        }
    }
    
    /**
     * True only when at least one path lies under ttWbd/ and none under
     * ttWbd/src/norbelio/wbd/widgets/; ttWbd/src/norbelio/wbd/Foo.java alongside
     * other/src/x/Foo.java is reported, but adding a widgets copy stops the report.
     */
    private static boolean needToReport(Vector<String> list)
    {
        // If no file is in WBD, don't report. Just skip
        boolean found = false;
        for (String c : list) {
            if (c.startsWith("ttWbd/")) {
                found = true;
            }
        }
        if (!found) {
            return false;
        }

        // If any file is in the WBD widget directories, no need to report.
        found = false;
        for (String c : list) {
            if (c.startsWith("ttWbd/src/norbelio/wbd/widgets/")) {
                found = true;
            }
        }
        return found ? false : true;
    }

    
    public static void main(String args[]) 
    {
        try {
            DuplicateClassReport obj = new DuplicateClassReport();
        
            // Print out the duplicates
            for (Vector<String> l : obj.srcFiles.values()) {
                if (l.size() > 1 && needToReport(l)) {
                    System.out.println();
                    for (String name : l) {
                        int pos = name.indexOf("/");
                        String layer = name.substring(0, pos);
                        while (layer.length() < 12)
                            layer += " ";
                        // Skips the layer, its slash and the four characters of src/, then drops
                        // the extension and turns slashes into dots, so
                        // ttWbd/src/norbelio/wbd/Foo.java prints as ttWbd, padding, and
                        // norbelio.wbd.Foo.
                        name = name.substring(pos + 1 + 4);
                        name = name.substring(0, name.lastIndexOf("."));
                        name = name.replaceAll("/", ".");
                        System.out.println(layer + " " + name);
                    }
                }
            }

        } catch (RepositoryException e) {
            e.printStackTrace();
        }
    }
}
