package fr.ralrivia.kalifast.applets.excel;

import fr.ralrivia.kalifast.applets.OpenInIDEApplet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Classe modélisant l'exécutable Excel
 */
public class Excel
{
	/**
	 * Le chemin vers l'exécutable Excel
	 */
	private String chemin;
	
	/**
	 * L'objet File correspondant à l'exécutable Excel modélisé
	 */
	private File executable;

	/**
	 * Constructeur de la classe Excel
	 * @param chemin Le chemin vers l'exécutable souhaité
	 */
	public Excel(String chemin)
	{
		this.chemin = chemin;
	}

	/**
	 * Fabrique l'objet Excel à utiliser pour lancer l'exécutable
	 * Object factory method for the class. Constructs a new object from the given path to an Excel executable
	 * @param chemin Le chemin vers l'exécutable Excel
	 * @return Une instance de la classe Excel ou null
	 */
	public static Excel getInstance (String chemin)
	{
		Excel excel = new Excel(chemin);
		
		// isValid shows an error dialog on failure, so a null result has already been reported to
		// the user.
		if(!excel.isValid())
			excel = null;
		
		return excel;
	}
	
	/**
	 * Crée une instance de la classe Excel. Recherche automatique de l'exécutable par défaut si possible
	 * Object factory method for the class. Constructs a new object from the by default path to the Excel executable
	 * @return L'instance de la classe si elle a pu être créée, null sinon
	 */
	public static Excel getInstance () {
		return Excel.getInstance (Excel.getExcelPath());
	}
	
	/**
	 * Indique si un chemin vers l'Excel par défaut a été trouvé
	 * @return true si un chemin a été trouvé, false sinon
	 */
	public static boolean isExcelPathFound () {
		// Runs the assoc and ftype commands again on every call.
		return !Excel.getExcelPath().isEmpty();
	}
	
	/**
	 * Renvoie le chemin de l'Excel par défaut sur la machine de l'utilisateur, 
	 * en utilisant l'association par défaut faite par Windows pour édition de fichiers Excel (.xls) 
	 * @return Le chemin de l'Excel par défaut sur la machine de l'utilisateur
	 */
	public static String getExcelPath (){
		String officePath = "";
		String extensionType = "", fileType[], fileAssociation= "";
		Process pSearchExcel;
		BufferedReader input;
		
	    try {
	    	//recherche de l'association Windows ".xls => type"
			pSearchExcel = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "assoc", ".xls"});	        
	        input = new BufferedReader(new InputStreamReader(pSearchExcel.getInputStream()));
	        extensionType = input.readLine();
	        
	        input.close();
	        
	        if(extensionType != null){
	        	// Expected first line ".xls=T". Without "=", fileType[1] throws and the result
	        	// stays empty.
	        	fileType = extensionType.split("=");	        	
	        	//recherche du chemin vers l'exécutable dans l'association extension Windows
	        	pSearchExcel = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "ftype", fileType[1]});	        
	        	input = new BufferedReader(new InputStreamReader(pSearchExcel.getInputStream()));
	        	fileAssociation = input.readLine();	        
	        	input.close();
	        		        
	        	// ftype prints e.g. T="C:\Office\EXCEL.EXE" /e. The part after "=" is kept, then
	        	// the text between the first pair of quotes: C:\Office\EXCEL.EXE.
	        	officePath = fileAssociation.split("=")[1];
	            if(officePath != null)
	            {
	            	// For an unquoted value this throws, and the catch returns the unquoted
	            	// remainder assigned above.
	            	officePath = officePath.split("\"")[1];
	            }
	        	
	        }	        
	    } 
	    catch (Exception error) { error.printStackTrace(); }
	    
        return officePath;
	}
	
	/**
	 * Renvoie le chemin vers l'exécutable Excel ou une chaine vide si non renseigné
	 * @return Le chemin vers l'exécutable Excel ou une chaine vide si non renseigné
	 */
	public String getChemin() {
		return chemin;
	}

	/**
	 * Définit le chemin vers l'exécutable Excel. Ne modifie pas le lien vers l'exécutable déjà défini.
	 * <p>Important : permet de définir un nouveau chemin vers l'exécutable UNIQUEMENT pour la prochaine
	 * récupération du chemin de l'exécutable par la méthode getChemin
	 * Utiliser {@link Excel#getInstance(String)} pour créer une nouvelle instance de classe initialisée à partir du nouvel exécutable
	 * </p>
	 * @param chemin
	 */
	public void setChemin(String chemin) {
		// isValid and open rebuild the executable from chemin, so a new path here also changes
		// what they check and launch.
		this.chemin = chemin;
	}

	/**
	 * Renvoie le lien vers l'exécutable défini
	 * @return Le lien vers l'exécutable défini
	 */
	public File getExecutable() {
		return executable;
	}

	/**
	 * Défini le lien vers l'exécutable à utiliser.
	 * <p>Important : utiliser la méthode isValid pour vérifier la validité de cette modification.</p>
	 * @param executable
	 */
	public void setExecutable(File executable) {
		this.executable = executable;
	}
	
	/**
	 * Renvoie true si le lien vers l'exécutable défini est un fichier et si exécutable true false sinon
	 * @return true si le lien vers l'exécutable défini est un fichier et si exécutable true false sinon
	 */
	public boolean isValid () {
		
		boolean result = false;
		// Rebuilt from chemin on every check, so a File given to setExecutable is replaced. A null
		// chemin throws here.
		executable = new File(chemin);
		
		if(!executable.canExecute() || !executable.isFile()){
			OpenInIDEApplet.afficherMessageErreur ("Excel path is incorrect", "Your Excel path is incorrect. Is office installed ? Please select the correct path to your Excel executable");
		}
		else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Lance l'exécutable Excel si disponible
	 * @return Un objet ProcessBuilder ou null s'il n'a pas pu être lancé
	 */
	public ProcessBuilder open () {
		ProcessBuilder excelProc = null;
		
		try	{
			if(this.isValid()){
				// The launch uses chemin; executable only supplies the working directory.
				excelProc = new ProcessBuilder(chemin);
				excelProc.directory(executable.getParentFile());
				excelProc.redirectErrorStream(true);
				// If start throws, the builder is still returned; null only means the path check
				// failed.
				excelProc.start();
			}
		}
		catch (IOException e2){
			e2.printStackTrace();
			OpenInIDEApplet.debugItem(e2.getMessage());
		}
		catch (Exception e3){
			e3.printStackTrace();
			OpenInIDEApplet.debugItem(e3.getMessage());
		}
		
		return excelProc;
	}
}
