/*
 * Picks a UI language for the MIDlet and fills a large set of public String fields with that
 * language's text, along with a per-language image folder. The constructor calls
 * loadLanguageIndex. That method reads the comma-separated LanguageCode app property and uses a
 * single code directly. When several codes are listed, it consults an RMS record and then the
 * DefaultLanguage property. It always ends by calling applyLanguage, whose switch assigns the
 * strings for indexes 0 to 4 and then derives imagePathPrefix. loadImage reads that prefix and
 * falls back to a shared image folder, while other code reads the public fields directly.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * This class contains all strings and images which need to be localized.
 * <P>
 * Objects of type String and Image are made accessible to the rest of
 * the application.
 */
public final class LocalizedStrings
{
	// Reads the language from the app properties or the record store and applies it
	private int loadLanguageIndex(wikimobileMidlet midlet)
	{
		// Starts from the -99 sentinel, the same value the record store uses for "nothing chosen".
		// Every later step either replaces it or leaves it for the DefaultLanguage check further
		// down. If it is still -99 at the end, applyLanguage assigns no strings and leaves
		// imagePathPrefix null.
		languageIndex=-99;

		// This try covers only reading and splitting the LanguageCode property. The record store
		// has its own try below, so a failure there cannot undo the codes parsed here.
		try
		{
			// MIDlet.getAppProperty returns null when the attribute is not in the descriptor or
			// manifest, which sends control to the else branch with a one-entry default.
			String cstr = midlet.getAppProperty("LanguageCode");
			if (cstr != null)
			{
				// The property is split on commas by StringUtil.split. For example "0,3" gives the
				// two entries "0" and "3", and each becomes one slot of languageCodes.
				String lang[] = StringUtil.split(cstr, ",");
				languageCodes = new int[lang.length];
				for (int i = 0; i < lang.length; i++)
				{
					// Each entry is parsed in its own try so that one unreadable entry becomes 0
					// without losing the others. For example "1,x" yields {1, 0}.
					try
					{
						languageCodes[i] = Integer.parseInt(lang[i]);
					}
					catch (Exception e1)
					{
						languageCodes[i] = 0;
					}
				}
			}
			else
			{
				// With no LanguageCode property the build acts as English-only. A single code 0
				// makes the length check below take the direct path, and the record store is never
				// opened.
				languageCodes = new int[1];
				languageCodes[0] = 0;
			}
		}
		catch (Exception err_init)
		{
		}

		// Example: LanguageCode "2" gives {2}, so languageIndex becomes 2 and Italian is applied
		// immediately. Two or more codes, such as "0,3", skip this block and the stored choice is
		// looked up instead.
		if (languageCodes.length == 1) //The language code has already been specified
		{
			languageIndex = languageCodes[0];
			applyLanguage();
			// Returning here means that neither the record store nor DefaultLanguage is read when
			// exactly one code is listed.
			return languageIndex;
		}

		// Declared outside the try so that the catch block can still close a store that was opened
		// before an exception.
		RecordStore recordStoreMain = null;
		try
		{
			// One-byte placeholder, used only to create the first record before its real contents
			// are written.
			byte[] bs = new byte[1];

			// Passing true creates the store when it does not exist yet, so the first launch
			// always lands in the empty-store branch.
			recordStoreMain = RecordStore.openRecordStore("wikimobileLanguageCode", true);
			int numRecsMain = recordStoreMain.getNumRecords();
			// An empty store means no language was ever saved. The record is created here holding
			// -99, and languageIndex keeps the -99 set at the top of the method.
			if (numRecsMain == 0) //The record store is empty, set it written
			{
				// Adding the placeholder gives the store its first record. The setRecord call
				// below then replaces its one byte with the four-byte int. Record ID 1 is the ID
				// RMS assigns to the first record of a new store, and it is the same ID the else
				// branch reads back.
				recordStoreMain.addRecord(bs, 0, bs.length);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				//-99 marks that no language has been chosen yet
				dos.writeInt(-99);
				// writeInt produces four big-endian bytes, which is the layout readInt in the else
				// branch expects. For -99 that is four bytes, not the one byte of the placeholder.
				bs = baos.toByteArray();
				recordStoreMain.setRecord(1, bs, 0, bs.length);
				// The store is closed on this path with languageIndex still -99, so control
				// reaches the DefaultLanguage lookup below.
				recordStoreMain.closeRecordStore();
			}
			else // language code tab is not empty
			{
				// Whatever int is in record 1 becomes the language, including a stored -99, which
				// again leads to the DefaultLanguage lookup.
				byte[] repbs = recordStoreMain.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(repbs);
				DataInputStream dis = new DataInputStream(bais);
				// readInt needs at least four bytes. A shorter record, such as an untouched
				// one-byte placeholder, throws EOFException, which the catch below handles.
				languageIndex=dis.readInt();
				recordStoreMain.closeRecordStore();
			}

		}
		catch (Exception e)
		{
			// Any RMS failure (opening, counting, reading or decoding) falls back to the first
			// listed code. For example "1,3" gives French. Because this value is normally not -99,
			// the DefaultLanguage step is skipped.
			languageIndex=languageCodes[0];
			try
			{
				// The store is closed only if it was opened. Exceptions from closing are swallowed
				// so the fallback language still gets applied.
				if (recordStoreMain != null)
				{
					recordStoreMain.closeRecordStore();
				}
			}
			catch (Exception e2)
			{
			}
		}

		// Reached with -99 only after an empty or new store, a stored -99, or a listed code of
		// -99.
		if (languageIndex==-99)
		{
			try
			{
				// Example: DefaultLanguage "3" turns -99 into 3 and German is applied. If the
				// property is absent or not a number, the value stays -99, no strings are assigned
				// and images come only from the shared folder.
				String ds=midlet.getAppProperty("DefaultLanguage");
				if (ds!=null)
				{
					languageIndex=Integer.parseInt(ds);
				}
			}
			catch (Exception e)
			{
				// do nothing, the default strings will be used instead
			}
		}

		// The strings are applied before returning, so the fields are filled by the time the
		// constructor stores the returned index again in languageIndex, which already holds it.
		applyLanguage();
		return languageIndex;
	}


	/**
	 * Public, so a caller can change languageIndex and call this again to switch language at run
	 * time. Each case assigns its own set of fields. A field that a case leaves out keeps what it
	 * held before, either its declared initializer or the text of the previously applied language.
	 */
	public final void applyLanguage()
	{
		// Sets the strings for the current language and the image path prefix.

switch (languageIndex)
{
// The case numbers are the codes carried by LanguageCode, DefaultLanguage and the record store.
// They also name the image folders built at the end of the method, so all of these must stay in
// step.
case 0: // English


errorTitle = "Error";
cancelledText = "Cancelled";
expiredText = "Expired";
searchButton = "Search";
okButton = "OK";
agreeButton = "I AGREE";
selectButton = "Select";
helpTitle = "Help";
expiresInText = "Expires in";
newSearchButton = "NEW SEARCH";
aboutTitle = "About";
changeLanguageTitle = "Change Language";
deleteButton = "Delete";
daysText = "days";
connectingText = "Connecting";
fetchingText = "Fetching";
networkErrorText = "The network connection was not allowed. Please enable network connectivity and try again.";
creatingCanvasText = "Creating Canvas";
loadingText = "Loading";
creatingFormsText = "Creating Forms";
setupRmsText = "Setting up RMS";
yourPrefix = "Your";
// The expiry texts here start with a hyphen and a lower-case word, so they read as a sentence only
// when other text such as a day count is placed in front of them.
trialExpiredMessage = "-day trial has expired.  Press OK to learn how to download the full version of WikiMobile.  Thanks for your support!";
licenseExpiredMessage = "-day license has expired. To continue use, first delete the application. Then, re-purchase the application. Thanks for your support!";
trialExpiredActivateMessage="-day trial has expired. To re-activate WikiMobile, click on the OK button to purchase the full version. Go to www.acmeapps.example for any questions.";
dayUnit = "-day";
expiresInPhrase = "will expire in";
licenseWord = "license";
trialWord = "trial";
// Begins with a space so it can follow a number directly when concatenated.
dayCountSuffix = " day(s). Press OK to continue.";
dataConnectionFailedMessage="Data connection failed. Please try again later. If the problem persists, try removing and reinserting the phone's battery and trying again.";
dataConnectionFailedShort="Cannot connect to network, please ensure your web sessions are correct or run MotoSETUP first";
apnErrorMessage="A data connection error occurred. Please check to see if your APN network setting is correct. If you need help checking these settings, instructions can be found at http://acmeapps.example/blackberry.";
cancelButtonLabel = "CANCEL";
backButtonLabel = "BACK";
exitButtonLabel = "EXIT";
selectLanguageTitle = "Select Language";
menuTitle = "MENU";
appName = "WikiMobile";
enterSearchTermsText = "Enter Search Terms";
totalWordsText = "total words";
loadingWordsText = "Loading words";
wordLabel = "Word";
noteTitle = "Please note";
subscriptionExpiredMessage="Your subscription has expired. Delete the application and redownload. Visit acmeapps.example for more info.";
disclaimersTitle = "Disclaimers";
popularTitle="Popular";
tableOfContentsTitle="Table of Contents";
quickFactsTitle="Quick Facts";
imageGalleryTitle="Image Gallery";
addBookmarkLabel="Add to Bookmarks";
goToMainMenuLabel="Go to Main Menu";
bookmarksFullMessage = "All bookmark slots are filled. Please delete some bookmarks first.";
// These two English values carry their own leading and trailing spaces, so spacing between joined
// pieces lives in the localized text itself.
sectionPrefix = "Section ";
ofArticleSuffix=" of article ";
bookmarkAddedMessage="Bookmark added";
imageLabel="Image";
myBookmarksTitle="My Bookmarks";
bookmarkTipText="Tip: Use the Image Gallery to see a slideshow of an article's images.";
changeFontSizeTitle="Change Font Size";
smallFontLabel="Small Font";
mediumFontLabel="Medium Font";
largeFontLabel="Large Font";
currentFontLabel="Current font:";
searchLabel="Search:";
searchHelpText = "Key in the name of anything you want to learn about. Conveniently, your last five searches are saved for easy access.";
randomArticleLabel="Random Article:";
randomArticleHelpText = "Learn a new fact every day by viewing a random article from Wikipedia.";
popularLabel="Popular:";
popularHelpText = "Keep up with the hottest articles on Wikipedia. This list is updated regularly.";
myBookmarksLabel="My Bookmarks:";
myBookmarksHelpText = "Here you can store 25 bookmarks to your favorite Wikipedia articles. Create a bookmark by choosing Menu -> Add Bookmark while viewing an article. Delete a bookmark by selecting the link and hitting the Delete option.";
viewingArticlesTitle="Viewing Articles";
viewingArticlesHelpText = "Use the LEFT and RIGHT keys to page quickly through an article. Use the UP and DOWN keys to select links within an article. SELECT a link to hyperlink to a different article.";
imageGalleryLabel="Image Gallery:";
imageGalleryHelpText = "Choose Menu -> Image Gallery to see a cool slideshow of an article's images.";
tocLabel="Table of Contents:";
tocHelpText = "Choose Menu -> Table of Contents to navigate an article quickly. Most articles have a TOC.";
quickFactsLabel="Quick Facts:";
quickFactsHelpText = "Choose Menu -> Quick Facts to view short quick facts about an article. Only some articles have Quick Facts.";
gfdlLabel="GFDL:";
gfdlHelpText = "All text is made available under the GNU Free Documentation License. You can view the full text of the GFDL by choosing the GFDL option in the More menu.";
moreHelpLabel="More Help:";
moreHelpText = "For additional help, email help@acmeapps.example";
// The three literals joined by + form one string. The source line breaks add nothing, so each
// piece ends with its own space to keep the words apart.
disclaimerText = "The articles displayed in this application are from wikipedia.org. All text is available under the GNU Free Documentation License (GFDL). Neither Acme Apps nor Wikipedia makes guarantees of the validity of the information found here. "+
"Wikipedia(R) is a registered trademark of the Wikimedia Foundation, Inc. The sphere portion of the WikiMobile logo was taken from "+
"http://commons.wikimedia.org/wiki/ Image:Exampleuser-logo_(small) _reloaded_colored.png available under the GFDL.";
gfdlTitleLink = "Wikipedia:Text of the GNU Free Documentation License";
// gfdlWikiLink has the same value in all five cases, unlike gfdlTitleLink just above it.
gfdlWikiLink = "WP:GFDL";
// The topic fields from here on are named after the English values. Cases 1 to 4 store different
// topics under the same fields, so outside English a field's name does not describe its content.
newsHeading="In the News";
celebritiesTopic="Celebrities";
toysAndGamesTopic="Toys & Games";
moviesAndTvTopic="Movies & TV";
musicTopic="Music";
technologyTopic="Technology";
globalWarmingTopic="Global warming";
scooterLibbyTopic="Scooter Libby";
gazaStripTopic="Gaza Strip";
barackObamaTopic="Barack Obama";
tuberculosisTopic="Tuberculosis";
nicolasSarkozyTopic="Nicolas Sarkozy";
parisHiltonTopic="Paris Hilton";
michaelJordanTopic="Michael Jordan";
lindsayLohanTopic="Lindsay Lohan";
johnnyDeppTopic="Johnny Depp";
britneySpearsTopic="Britney Spears";
boratTopic="Borat";
pokemonTopic="Pokemon";
transformersToyLineTopic="Transformers (toy line)";
xbox360Topic="Xbox 360";
wiiTopic="Wii";
halo3Topic="Halo 3";
webkinzTopic="Webkinz";
americanIdolTopic="American Idol";
spiderMan3Topic="Spider-Man 3";
shrekIIITopic="Shrek III";
lostTvSeriesTopic="Lost (TV Series)";
theSimpsonsTopic="The Simpsons";
greysAnatomyTopic="Grey's Anatomy";
eurovisionContestTopic="Eurovision Song Contest";
linkinParkTopic="Linkin Park";
amyWinehouseTopic="Amy Winehouse";
theBeatlesTopic="The Beatles";
michaelJacksonTopic="Michael Jackson";
carrieUnderwoodTopic="Carrie Underwood";
youtubeTopic="YouTube";
wikipediaTopic="Wikipedia";
myspaceTopic="MySpace";
httpTopic="HTTP";
stemCellResearchTopic="Stem Cell Research";
solarPowerTopic="Solar Power";
// The \n escapes split this text into a heading, a blank line and one line per key. Cases 1 to 4
// set this field and quickNoteTitle to empty strings.
navigationHelpText="For navigation on this phone:\n\n2 for up\n4 for left\n6 for right\n8 for down\n5 for enter";
quickNoteTitle="Quick Note";
// Without this break, execution would fall into case 1 and overwrite the English text with French.
break;



// Images for this language are read from /allimages_1/ through the prefix set after the switch.
case 1: // French

errorTitle = "Erreur";
cancelledText = "Annulé";
expiredText = "Expiré";
searchButton = "Rechercher";
okButton = "OK";
agreeButton = "J'accepte";
selectButton = "Choisir";
helpTitle = "Aide";
expiresInText = "Expire dans";
newSearchButton = "Nouvelle recherche";
aboutTitle = "A propos";
changeLanguageTitle = "Changer la langue";
deleteButton = "Supprimer";
daysText = "Jours";
connectingText = "Connexion";
fetchingText = "Chargement";
creatingCanvasText = "Initialisation";
loadingText = "Chargement";
creatingFormsText = "Création du formulaire";
setupRmsText = "Mise en place du RMS";
yourPrefix = "Votre";
trialExpiredMessage = "La période d'essai a expiré. Allez sur www.acmeapps.example pour plus d'information";
licenseExpiredMessage = "La licence a expiré.Allez sur www.acmeapps.example pour plus d'information";
// Empty here, as in cases 2 to 4. Only case 0 gives this field text.
trialExpiredActivateMessage = "";
dayUnit = "Jour";
expiresInPhrase = "expire dans";
licenseWord = "licence";
trialWord = "période d'essai";
dayCountSuffix=". Appuyez sur OK pour continuer";
dataConnectionFailedMessage="Erreur de connexion";
// This copies the French text assigned on the line just before. Swapping the two lines would copy
// whatever the field held from an earlier language or from its null initializer.
dataConnectionFailedShort=dataConnectionFailedMessage;
apnErrorMessage="Une erreur de connection s'est produite. Vérifiez que les paramètres de connexion réseau sont corrects. Si vous avez besoin d'aide à propos de ces paramètres, des instructions sont disponibles à l'adresse http://acmeapps.example/blackberry.";
cancelButtonLabel = "ANNULER";
backButtonLabel = "PRECED.";
exitButtonLabel = "QUITTER";
menuTitle = "Menu";
appName = "WikiMobile";
enterSearchTermsText = "Entrer la recherche";
totalWordsText = "total de mots";
loadingWordsText = "Chargement des mots";
wordLabel = "Mot";
noteTitle = "Prenez note";
subscriptionExpiredMessage="Votre abonnement a expiré. Supprimez l'application et téléchargez la de nouveau. Visitez acmeapps.example pour plus d'informations.";
disclaimersTitle = "Avertissements";
popularTitle="Populaire";
tableOfContentsTitle="Sommaire";
quickFactsTitle="Essentiel";
imageGalleryTitle="Gallerie d'Images";
addBookmarkLabel="Ajouter aux favoris";
goToMainMenuLabel="Retour au Menu";
bookmarksFullMessage = "Tous les emplacements favoris sont pleins. Supprimez des favoris d'abord.";
sectionPrefix = "Section";
ofArticleSuffix = "d'article";
bookmarkAddedMessage="Favori ajouté";
imageLabel="Image";
myBookmarksTitle="Mes favoris";
bookmarkTipText="Astuce : Utilisez la Galerie d'Images pour voir un défilé des images d'un article.";
changeFontSizeTitle="Modifier la police";
smallFontLabel="Plus petite";
mediumFontLabel="Normale";
largeFontLabel="Plus grande";
currentFontLabel="Police actuelle:";
searchLabel="Rechercher:";
searchHelpText = "Entrez le nom de  ce que vous désirez découvrir. Pour votre confort, vos cinq dernières recherches sont conservées pour un accès rapide.";
randomArticleLabel="Article au hazard:";
randomArticleHelpText = "Découvrez un nouvel élément chaque jour grâce à l'affichage aléatoire d'un article issu de Wikipedia";
popularLabel="Populaire:";
popularHelpText = "Soyez informé des articles les plus vus sur Wikipedia. La liste est mise à jour en permanence.";
myBookmarksLabel="Mes favoris:";
myBookmarksHelpText = "Vous pouvez créer 25 liens vers vos articles Wikipedia préférés. Créez un lien en choisissant Menu, puis Ajouter un lien quand vous consultez un article. Supprimez un lien en le sélectionnant puis en choisissant l'option Supprimer.";
viewingArticlesTitle="Voir les articles";
viewingArticlesHelpText = "Utilisez les flèches GAUCHE et DROITE pour passer rapidement d'une page à l'autre d'un article. Utilisez les flèches HAUT et BAS pour sélectionner les liens d'un article. SELECTIONNEZ un lien pour le lier à un autre article.";
imageGalleryLabel="Gallerie d'Images:";
imageGalleryHelpText = "Choisissez Menu -> Galerie d'Images pour avoir un aperçu des images d'un article.";
tocLabel="Sommaire:";
tocHelpText = "Choisissez Menu -> Sommaire pour naviguer rapidement au sein d'un article. La plupart des articles possèdent un sommaire.";
quickFactsLabel="Essentiel:";
quickFactsHelpText = "Choisissez Menu -> Essentiel pour découvrir l'essentiel d'un article. L'essentiel n'est pas disponible pour tous les articles.";
gfdlLabel="GFDL:";
gfdlHelpText = "Tous les textes sont proposés sous la licence de la GNU Free Foundation. Vous pouvez lire le détail de la licence GDFL en choisissant l'option GDFL dans le menu Plus.";
moreHelpLabel="Plus d'aide:";
moreHelpText = "Pour obtenir plus d'aide, envoyer un email à help@acmeapps.example";
disclaimerText = "Les articles affichés dans cette application sont issus de Wikipedia.org. Les texte sont proposés sous la licence GNU Free Documentation (GDFL). Ni Acme Apps no Wikipedia ne garantissent la validité des informations trouvées ici.  Wikipedia (R) est une marque déposée de Wikipedia Foundation Inc. La sphère figurant sur le logo Wikipedia est issue de http://commons.wikimedia.org/wiki/ Image:Exampleuser-logo_(small) _reloaded_colored.png et utilisable sous la licence GDFL.";
gfdlTitleLink = "Wikipédia:Licence de documentation libre GNU";
gfdlWikiLink = "WP:GFDL";
newsHeading="Actualités";
celebritiesTopic="Célébrités";
toysAndGamesTopic="Sports";
moviesAndTvTopic="Cinéma et télévision";
musicTopic="Arts et spectacles";
technologyTopic="Sciences et Technologie";
globalWarmingTopic="Nicolas Sarkozy";
scooterLibbyTopic="Al-Qaida";
gazaStripTopic="Changement climatique";
barackObamaTopic="Guerre en Irak";
tuberculosisTopic="Darfour";
nicolasSarkozyTopic="Union européenne";
parisHiltonTopic="Angelina Jolie";
michaelJordanTopic="Virginie Ledoyen";
lindsayLohanTopic="Audrey Tautou";
johnnyDeppTopic="Diana Spencer";
britneySpearsTopic="Patrick Bruel";
boratTopic="Gérard Depardieu";
pokemonTopic="Jeux Olympiques";
transformersToyLineTopic="Paris Saint-Germain";
xbox360Topic="Tony Parker";
wiiTopic="24 Heures du Mans";
halo3Topic="Internationaux de France";
webkinzTopic="FIFA";
americanIdolTopic="Nouvelle Star";
spiderMan3Topic="Festival de Cannes";
shrekIIITopic="Luc Besson";
lostTvSeriesTopic="TF1";
theSimpsonsTopic="Canal+";
greysAnatomyTopic="Ratatouille (film)";
eurovisionContestTopic="Harry Potter";
linkinParkTopic="Naruto";
amyWinehouseTopic="Bernard Werber";
theBeatlesTopic="Lara Fabian";
michaelJacksonTopic="Mylène Farmer";
carrieUnderwoodTopic="Claude Monet";
youtubeTopic="CERN";
wikipediaTopic="Supernova";
myspaceTopic="European Space Agency";
httpTopic="Eurofighter Typhoon";
stemCellResearchTopic="Web 2.0";
solarPowerTopic="Wikipédia";
// Both fields become empty strings, not null, in this case.
navigationHelpText="";
quickNoteTitle="";
// Each case must end with break, or the next language's assignments would overwrite this one's.
break;

// Selected by code 2. Its images come from /allimages_2/.
case 2: // Italian

errorTitle = "Errore";
cancelledText = "Annullato";
expiredText = "Scaduto";
searchButton = "Cerca";
okButton = "OK";
agreeButton = "Accetto";
selectButton = "Seleziona";
helpTitle = "Aiuto";
expiresInText = "Scade tra";
newSearchButton = "NUOVA RICERCA";
aboutTitle = "Informazioni";
changeLanguageTitle = "Cambia Lingua";
deleteButton = "Elimina";
daysText = "Giorni";
connectingText = "Conness in corso";
fetchingText = "Caricamento";
creatingCanvasText = "Creazione dei Canvas";
loadingText = "Caricamento";
creatingFormsText = "Creazione delle Form";
setupRmsText = "Configurazione di RMS";
yourPrefix = "La tua";
trialExpiredMessage = "versione di prova è scaduta. Visita www.acmeapps.example for maggiori informazioni.";
licenseExpiredMessage = "Licenza è scaduta. Visita www.acmeapps.example for maggiori informazioni.";
trialExpiredActivateMessage = "";
dayUnit = " -giorno";
expiresInPhrase = "scadrà tra";
licenseWord = "licenza";
trialWord = "versione di prova";
dayCountSuffix="Premi OK per continuare";
dataConnectionFailedMessage="Errore di connessione";
// Like the French case, this depends on the message being assigned first, so both fields hold the
// same Italian text.
dataConnectionFailedShort=dataConnectionFailedMessage;
apnErrorMessage="Si è verificato un errore nella connessione dati. Verifica che le tue impostazioni di rete APN siano corrette. Se hai bisogno di assistenza nel controllare queste impostazioni, puoi trovare delle istruzioni su http://acmeapps.example/blackberry.";
cancelButtonLabel = "ANNULLA";
backButtonLabel = "INDIETRO";
exitButtonLabel = "ESCI";
menuTitle = "Menu";
appName = "WikiMobile";
enterSearchTermsText = "Inserisci i termini da ricercare";
totalWordsText = "parole totali";
loadingWordsText = "Caricamento parole";
wordLabel = "Parola";
noteTitle = "Nota";
subscriptionExpiredMessage="Il tuo abbonamento è scaduto. Cancella l'applicazione e scaricala nuovamente. Visita acmeapps.example per maggiori informazioni.";
disclaimersTitle = "Disclaimer";
popularTitle="Popolare";
tableOfContentsTitle="Indice";
quickFactsTitle="Fatti Rapidi";
imageGalleryTitle="Galleria Immagini";
addBookmarkLabel="Aggiungi Segnalibro";
goToMainMenuLabel="Torna al Menu";
bookmarksFullMessage = "Tutti i posti per i segnalibri sono pieni. Eliminane alcuni prima di continuare";
sectionPrefix = "Sezione";
ofArticleSuffix = "dell'articolo";
bookmarkAddedMessage="Segnalibro aggiunto";
imageLabel="Immagine";
myBookmarksTitle="I miei segnalibri";
bookmarkTipText="Consiglio: Usa la Galleria Immagini per vedere una presentazione delle immagini di un articolo";
changeFontSizeTitle="Ridimensiona caratteri";
smallFontLabel="Carattere piccolo";
mediumFontLabel="Carattere normale";
largeFontLabel="Carattere grande";
currentFontLabel="Carattere corrente:";
searchLabel="Cerca:";
searchHelpText = "Digita il nome di qualcosa che vuoi sapere. Per comodità, le tue ultime cinque ricerche sono salvate per facilitare l'accesso.";
randomArticleLabel="Articolo Casuale:";
randomArticleHelpText = "Impara un fatto nuovo ogni giorno visualizzando un articolo casuale tratto da Wikipedia.";
popularLabel="Popolare:";
popularHelpText = "Mantieniti aggiornato con gli articoli più seguiti su Wikipedia. La lista è aggiornata regolarmente.";
myBookmarksLabel="I miei segnalibri:";
myBookmarksHelpText = "Qui puoi salvare 25 segnalibri ai tuoi articoli Wikipedia preferiti. Crea un segnalibro scegliendo Menu -> Aggiungi Segnalibro mentre stai visualizzando un articolo. Cancella un segnalibro selezionando il collegamento e successivamente l'opzione Elimina.";
viewingArticlesTitle="Visualizzazione Articoli";
viewingArticlesHelpText = "Usa i tasti SINISTRA e DESTRA per navigare rapidamente tra nella pagina. Usa i tasti SU e GIU' per selezionare i collegamenti all'interno di un articolo. SELEZIONA un collegamento per navigare verso un altro articolo.";
imageGalleryLabel="Galleria Immagini:";
imageGalleryHelpText = "Seleziona Menu -> Galleria Immagini per vedere una presentazione delle immagini di un articolo.";
tocLabel="Indice:";
tocHelpText = "Seleziona Menu -> Indice per navigare rapidamente attraverso un articolo. La maggior parte degli articoli ha un indice.";
quickFactsLabel="Fatti Rapidi:";
quickFactsHelpText = "Seleziona Menu -> Fatti Rapidi per navigare rapidamente tra i fatti citati in un articolo. Solo alcuni articoli hanno Fatti Rapidi";
gfdlLabel="GFDL:";
gfdlHelpText = "Tutto il testo è messo a disposizione secondo la GNU Free Documentation License. Puoi visualizzare l'intero testo della GFDL scegliendo l'opzione GFDL nel menu Altro.";
moreHelpLabel="Ancora Aiuti:";
moreHelpText = "Per aiuti aggiuntivi, scrivi a help@acmeapps.example";
disclaimerText = "Gli articoli visualizzati in questa applicazione sono tratti da wikipedia.org. Tutto il testo è reso disponibile secondo la GNU Free Documentation License (GFDL). Né Acme Apps né Wikipedia offrono garanzie sulla validità delle informazioni reperibili qui. Wikipedia (R) è un marchio registrato della Wikimedia Foundation, Inc. La porzione della sfera del logo Wikimobile è stata tratta da http://commons.wikimedia.org/wiki/ Image:Exampleuser-logo_(small) _reloaded_colored.png disponibile secondo GFDL.";
gfdlTitleLink = "Wikipedia:Text of the GNU Free Documentation License";
gfdlWikiLink = "WP:GFDL";

newsHeading="Dalle notizie";
celebritiesTopic="Celebrità";
toysAndGamesTopic="Sport e Giochi";
moviesAndTvTopic="Film e Televisione";
musicTopic="Arti";
technologyTopic="Scienza e Tecnologia";
globalWarmingTopic="Romano Prodi";
scooterLibbyTopic="Unione europea";
gazaStripTopic="Parlamento italiano";
barackObamaTopic="Guerra in Iraq";
tuberculosisTopic="Riscaldamento globale";
nicolasSarkozyTopic="Al-Qaida";
parisHiltonTopic="Monica Bellucci";
michaelJordanTopic="Roberto Benigni";
lindsayLohanTopic="Tom Cruise";
johnnyDeppTopic="George Clooney";
britneySpearsTopic="Sophia Loren";
boratTopic="Penélope Cruz";
pokemonTopic="Pokémon";
transformersToyLineTopic="Wii";
xbox360Topic="UEFA Champions League";
wiiTopic="Alberto Tomba";
halo3Topic="Giochi Olimpici";
webkinzTopic="AC Milan";
americanIdolTopic="RAI";
spiderMan3Topic="Federico Fellini";
shrekIIITopic="Leone d'Oro";
lostTvSeriesTopic="La meglio gioventù";
theSimpsonsTopic="Festival di Cannes";
greysAnatomyTopic="La pupa e il secchione";
eurovisionContestTopic="Eurofestival";
linkinParkTopic="Andrea Bocelli";
amyWinehouseTopic="Eros Ramazzotti";
theBeatlesTopic="Opera lirica";
michaelJacksonTopic="Giorgio Armani";
carrieUnderwoodTopic="Luciano Pavarotti";
youtubeTopic="Leonardo da Vinci";
wikipediaTopic="CERN";
myspaceTopic="Wikipedia";
httpTopic="Eurofighter Tifone";
stemCellResearchTopic="Agenzia Spaziale Europea";
solarPowerTopic="Supernova";

navigationHelpText="";
quickNoteTitle="";

break;



// Selected by code 3, for example through DefaultLanguage "3". Its images come from /allimages_3/.
case 3: // German

errorTitle = "Fehler";
cancelledText = "Abgebrochen";
expiredText = "Abgelaufen";
searchButton = "Finden";
okButton = "OK";
agreeButton = "ICH STIMME ZU";
selectButton = "Auswählen";
helpTitle = "Hilfe";
expiresInText = "Läuft ab in";
newSearchButton = "NEUE SUCHE";
aboutTitle = "Info";
changeLanguageTitle = "Sprache wechseln";
deleteButton = "Löschen";
daysText = "tage";
connectingText = "Verbinden";
fetchingText = "Herunterladen";
networkErrorText = "Die Netzwerkverbindung war nicht erfolgreich. Bitte schalten Sie die Netzwerkverbindung ein und versuchen es noch einmal.";
creatingCanvasText = "Erstelle Canvas";
loadingText = "Laden";
creatingFormsText = "Erstelle Formulare";
setupRmsText = "Einrichten von RMS";
yourPrefix = "Ihre";
trialExpiredMessage = "-tage Testversion ist abgelaufen. Drücken Sie OK um zu erfahren wie Sie die Vollversion von WikiMobile herunterladen können. Vielen Dank für Ihre Unterstützung!";
licenseExpiredMessage = "-tage Lizenz ist abgelaufen. Um sie weiter zu benutzen, löschen Sie zuerst die Anwendung und kaufen Sie anschliessend erneut. Vielen Dank für Ihre Unterstützung!";
trialExpiredActivateMessage = "";
dayUnit = "-Tag";
expiresInPhrase = "wird ablaufen in";
licenseWord = "Lizenz";
trialWord = "Testversion";
dayCountSuffix=" tage. Drücken Sie OK um fortzufahren.";
dataConnectionFailedMessage="Datenverbindung fehlgeschlagen. Bitte versuchen Sie es später noch einmal. Wenn dass Problem weiterhin besteht, entfernen und setzen Sie die Batterie Ihres Telefons neu ein und versuchen es noch einmal.";
// Unlike cases 1 and 2, this case gives the short form its own shorter text instead of copying the
// full message.
dataConnectionFailedShort="Datenverbindung fehlgeschlagen. Bitte versuchen Sie es später noch einmal.";
apnErrorMessage="Ein Verbindungsfehler ist aufgetreten. Bitte prüfen Sie, ob die APN Netzwerkeinstellungen korrekt sind.Sollten Sie beim Überprüfen der Einstellungen Hilfe benötigen, finden Sie eine Anleitung unter http://acmeapps.example/blackberry";
cancelButtonLabel = "Abbruch";
backButtonLabel = "Zurück";
exitButtonLabel = "Beenden";
appName = "WikiMobile";
enterSearchTermsText = "Suchbegriff eingeben";
totalWordsText = "anzahl aörter";
loadingWordsText = "Lade wörter";
wordLabel = "Wort";
noteTitle = "Bitte beachten Sie";
subscriptionExpiredMessage="Ihr Abbonement ist abgelaufen. Die Anwendung löschen und neu laden. Für weitere Informationen besuchen Sie acmeapps.example ";
disclaimersTitle = "Haftungsausschluss";
popularTitle="Populär";
tableOfContentsTitle="Inhaltsverzeichnis";
quickFactsTitle="Kurzbericht";
imageGalleryTitle="Bildgalerie";
addBookmarkLabel="Neues Lesezeichen";
goToMainMenuLabel="Ins Hauptmenü";
bookmarksFullMessage = "Alle Lesezeichenplätze sind gefüllt. Bitte löschen Sie zuerst einige Lesezeichen.";
sectionPrefix = "Absatz";
ofArticleSuffix = "des Artikels";
bookmarkAddedMessage="Lesezeichen angefügt";
imageLabel="Bild";
myBookmarksTitle="Meine Lesezeichen";
bookmarkTipText="Tip: Zum Ansehen aller Bilder eines Artikels nutzen Sie die Bildgalerie.";
changeFontSizeTitle="Schriftart ändern";
smallFontLabel="Kleiner Font";
mediumFontLabel="Normaler Font";
largeFontLabel="Großer Font";
currentFontLabel="Aktueller Font:";
searchLabel="Finden:";
searchHelpText = "Geben Sie irgendeinen Begriff ein, über den Sie etwas erfahren möchten. Praktischerweise werden Ihre letzten 5 Anfragen zum vereinfachten Zugriff abgespeichert.";
randomArticleLabel="Zufälliger Artikel:";
randomArticleHelpText = "Lernen Sie jeden Tag etwas Neues kennen, indem Sie sich einen zufälligen Wikipedia-Artikel anschauen.";
popularLabel="Populär:";
popularHelpText = "Bleiben Sie dran, mit den beliebtesten Beiträgen von Wikipedia. Die Liste wird regelmäßig aktualisiert.";
myBookmarksLabel="Meine Lesezeichen:";
myBookmarksHelpText = "Hier können Sie 25 Lesezeichen Ihrer bevorzugten Wikipedia Artikel ablegen. Sie erzeugen ein Lesezeichen über Menü-> Neues Lesezeichen, während Sie den Artikel betrachten. Sie entfernen ein Lesezeichen, indem Sie den Link auswählen und‚ Löschen' drücken.";
viewingArticlesTitle="Artikel betrachten:";
viewingArticlesHelpText = "Verwenden Sie die LINKS und RECHTS Tasten um schnell durch die Artikeln zu blättern. Verwenden Sie die HOCH und RUNTER Tasten um einen Link innerhalb eines Artikels auszuwählen. Drücken Sie AUSWÄHLEN um zum gewählten Artikel zu gelangen.";
imageGalleryLabel="Bildgalerie:";
imageGalleryHelpText = "Wählen Sie Menü-> Bildgalerie um eine coole Slideshow der Artikelbilder zu sehen.";
tocLabel="Inhaltsverzeichnis:";
tocHelpText = "Wählen Sie Menü-> Inhaltsverzeichnis um in einem Artikel schnell zu navigieren. Die meisten Artikel haben ein Inhaltsverzeichnis.";
quickFactsLabel="Kurzbericht";
quickFactsHelpText = "Wählen Sie Menü-> Kurzbericht um eine kurze Zusammenfassung von einem Artikel zu sehen. Nur manche Artikel haben diese Kurzzusammenfassungen.";
gfdlLabel="GFDL:";
gfdlHelpText = "Der gesamte Text ist unter der GNU Free Documentation License verfügbar. Sie können den gesamten Text der GFDL durch Auswahl der GFDL Option im Menüpunkt‚ Mehr' einsehen.";
moreHelpLabel="Weitere Hilfe:";
moreHelpText = "Für zusätzliche Hilfe schreiben sie an : help@acmeapps.example";
disclaimerText = "Die Beiträge in dieser Anwendung stammen von wikipedia.org. Der gesamte Text ist unter der GNU Free Documentation License (GFDL) verfügbar. Weder Acme Apps noch Wikipedia garantieren für die Richtigkeit der hier gefundenen Informationen. Wikipedia (R) ist eingetragenes Warenzeichen der Wikimedia Foundation, Inc. Der  sphärische Teil des  Wikimobile Logos wurde http://commons.wikimedia.org/wiki/ Image:Exampleuser-logo_(small) _reloaded_colored.png entnommen und ist unter der GFDL verfügbar.";
gfdlTitleLink = "Wikipedia:GNU Free Documentation License";
gfdlWikiLink = "WP:GFDL";
newsHeading="Neueste Nachrichten";
celebritiesTopic="Persönlichkeiten";
toysAndGamesTopic="Sport und Spiel";
moviesAndTvTopic="Cinéma et télévision";
musicTopic="Geisteswissenschaften";
technologyTopic="Wiss. & Technologie";
globalWarmingTopic="Deutscher Bundestag";
scooterLibbyTopic="Globale Erwärmung";
gazaStripTopic="Angela Merkel";
barackObamaTopic="Irakkrieg";
tuberculosisTopic="Europäische Union";
nicolasSarkozyTopic="Darfur";
parisHiltonTopic="Angelina Jolie";
michaelJordanTopic="Tom Cruise";
lindsayLohanTopic="Claudia Schiffer";
johnnyDeppTopic="George Clooney";
britneySpearsTopic="Katarina Witt";
boratTopic="Britney Spears";
pokemonTopic="Pokémon";
transformersToyLineTopic="Nintendo Wii";
xbox360Topic="FIFA";
wiiTopic="Olympische Spiele";
halo3Topic="Dirk Nowitzki";
webkinzTopic="Michael Schumacher";
americanIdolTopic="Goldene Palme";
spiderMan3Topic="DSDS";
shrekIIITopic="RTL Television";
lostTvSeriesTopic="Alles Atze";
theSimpsonsTopic="Werner Herzog";
greysAnatomyTopic="Verliebt in Berlin";
eurovisionContestTopic="Kraftwerk (Band)";
linkinParkTopic="Ludwig van Beethoven";
amyWinehouseTopic="Bauhaus";
theBeatlesTopic="Hermann Hesse";
michaelJacksonTopic="Eurovsion Song Contest";
carrieUnderwoodTopic="Das Parfu";
youtubeTopic="CERN";
wikipediaTopic="Schwarzes Loch";
myspaceTopic="European Space Agency";
httpTopic="Wikipedia";
stemCellResearchTopic="Kleine-Welt-Phänomen";
solarPowerTopic="Eurofighter EF 2000";
navigationHelpText="";
quickNoteTitle="";
break;



// Selected by code 4. Its images come from /allimages_4/.
case 4: // Spanish
errorTitle = "Error";
cancelledText = "Cancelada";
expiredText = "Expiró";
searchButton = "Buscar";
okButton = "Bien";
agreeButton = "Estoy de acuerdo";
selectButton = "Seleccionar";
helpTitle = "Ayuda";
expiresInText = "Expira en";
newSearchButton = "Nueva búsqueda";
aboutTitle = "Acerca de";
changeLanguageTitle = "Cambiar Idioma";
deleteButton = "Borrar";
daysText = "dias";
connectingText = "Conectando";
fetchingText = "Buscando";
networkErrorText = "La conexión de red no fue permitida. Por favor habilite su conectividad de red e intente nuevamente.";
creatingCanvasText = "Creando Canvas";
loadingText = "Cargando";
creatingFormsText = "Creando Formularios ";
setupRmsText = "Configurando RMS";
yourPrefix = "Su";
trialExpiredMessage = "-día de evaluación ha expirado. Presione OK para conocer cómo descargar la versión completa de WikiMobile Inalámbrico. Gracias por su ayuda!";
licenseExpiredMessage = "-día de evaluación ha expirado. Para continuar utilizando, primero elimine la aplicación. Luego compre nuevamente la aplicación. Gracias por su ayuda!";
trialExpiredActivateMessage = "";
dayUnit = "-día";
expiresInPhrase = "expirará en ";
licenseWord = "licencia";
trialWord = "evaluación";
dayCountSuffix=" días. Presione OK para continuar.";
dataConnectionFailedMessage="Falló la conexión de datos. Por favor intente nuevamente más tarde. Si el problema continúa, intente remover y reinsertar la batería del teléfono e intente nuevamente.";
dataConnectionFailedShort="Falló la conexión de datos. Por favor intente nuevamente más tarde.";
apnErrorMessage="Ha ocurrido un error en la conexión de información. Por favor verifique que su configuración de red APN sea correcta. Si necesita ayuda para verificar estas configuraciones, puede encontrar instrucciones en http://acmeapps.example/blackberry.";
cancelButtonLabel = "Cancelar";
backButtonLabel = "Atrás";
exitButtonLabel = "Salir";
menuTitle = "Menu";
// This is the one case whose appName differs from the value the other four cases assign.
appName = "WikiMovil";
enterSearchTermsText = "Ingresar Términos de Búsqueda";
totalWordsText = "palabras totales";
loadingWordsText = "Cargando palabras";
wordLabel = "Palabra";
noteTitle = "Tenga en cuenta";
subscriptionExpiredMessage="Su suscripción ha expirado. Elimine la aplicación y redescargue. Visite acmeapps.example para más información";
disclaimersTitle = "Exoneración";
popularTitle="Popular";
tableOfContentsTitle="Tabla de Contenidos";
quickFactsTitle="Hechos Rápidos";
imageGalleryTitle="Galería de Imágenes";
addBookmarkLabel="Agregar Marcador";
goToMainMenuLabel="Regresar Menú Ppal.";
bookmarksFullMessage = "Todos los marcadores se encuentran en uso. Por favor elimine algunos marcadores en primer lugar.";
sectionPrefix = "Sección";
ofArticleSuffix = "de artículo";
bookmarkAddedMessage="Marcador agregado";
imageLabel="Imagen";
myBookmarksTitle="Mis Marcadores";
bookmarkTipText="Consejo: Utilice la Galería de Imágenes para ver una presentación de las imagines del artículo.";
changeFontSizeTitle="Mod. Tam. Fuente";
smallFontLabel="Fuente Pequeña";
mediumFontLabel="Fuente normal";
largeFontLabel="Fuente grande";
currentFontLabel="Fuente actual:";
searchLabel="Buscar:";
searchHelpText = "Escriba el nombre de cualquier cosa sobre la cual desee aprender. Para mayor comodidad, sus últimas cinco búsquedas son almacenadas para un fácil acceso.";
randomArticleLabel="Artículo Aleatorio:";
randomArticleHelpText = "Conozca un nuevo echo cada día visitando un artículo aleatorio de Wikipedia.";
popularLabel="Popular:";
popularHelpText = "Manténgase actualizado con los artículos más calientes de Wikipedia. El listado es actualizado regularmente.";
myBookmarksLabel="Mis Marcadores:";
myBookmarksHelpText = "Aquí usted puede almacenar 25 marcadores hacia sus artículos de Wikipedia favoritos. Cree un marcador seleccionando Menú->Agregar Marcador mientras lee un artículo. Elimine un marcador seleccionando el vínculo y presionando la opción Eliminar.";
viewingArticlesTitle="Viendo Artículos:";
viewingArticlesHelpText = "Utilice las teclas IZQUIERDA y DERECHA para navegar rápidamente entre artículos. Utilice las teclas ARRIBA y ABAJO para seleccionar vínculos en un artículo. SELECCIONE un vínculo para relacionar con un artículo diferente.";
imageGalleryLabel="Galería de Imágenes:";
imageGalleryHelpText = "Seleccione Menú -> Galería de Imágenes para aver una Buena presentación sobre las imagines de un artículo.";
tocLabel="Tabla de Contenidos:";
tocHelpText = "Seleccione Menú -> Tabla de Contenidos para navegar un artículo rápidamente. La mayoría de los artículos poseen una TC.";
quickFactsLabel="Hechos Rápidos:";
quickFactsHelpText = "Seleccione Menu -> Hechos Rápidos para ver hechos rápidos sobre un artículo. Sólo algunos artículos poseen Hechos Rápidos.";
gfdlLabel="GFDL:";
gfdlHelpText = "Todo el texto es disponibilizado bajo la Licencia de Documentación Gratuita GNU. Usted puede ver el texto complete de GFDL seleccionando la opción de GFDL en el menú Más.";
moreHelpLabel="Más Ayuda:";
moreHelpText = "Para ayuda adicional, email help@acmeapps.example";
disclaimerText = "Los artículos mostrados en esta aplicación son de wikipedia.org. Todo el texto se encuentra disponible bajo la Licencia de Documentación Gratuita GNU (GFDL). Ni Acme Apps ni Wikipedia garantizan la validez de la información encontrada aquí. Wikipedia (R) es una marca registrada de Wikipedia Fundation, Inc. El logo esfera de Wikimobile ha sido tomado de http://commons.wikimedia.org/wiki/ Image:Exampleuser-logo_(small) _reloaded_colored.png disponible bajo GFDL.";
gfdlTitleLink = "Wikipedia:Texto de la Licencia de documentación libre de GNU";
gfdlWikiLink = "WP:GFDL";
newsHeading="In las Noticias";
celebritiesTopic="Celebridades";
toysAndGamesTopic="Deportes y Juegos";
moviesAndTvTopic="Cine y TV";
musicTopic="Artes";
technologyTopic="Ciencia & Tecnología";
globalWarmingTopic="Calentamiento global";
scooterLibbyTopic="Darfur";
gazaStripTopic="Al Qaida";
barackObamaTopic="República Popular China";
tuberculosisTopic="Naciones Unidas";
nicolasSarkozyTopic="Osama bin Laden";
parisHiltonTopic="Penélope Cruz";
michaelJordanTopic="Salma Hayek";
lindsayLohanTopic="Letizia Ortiz";
johnnyDeppTopic="Enrique Iglesias";
britneySpearsTopic="Jennifer Lopez";
boratTopic="Christina Aguilera";
pokemonTopic="Pokémon";
transformersToyLineTopic="La Liga";
xbox360Topic="Pau Gasol";
wiiTopic="Copa Mundial de Fútbol";
halo3Topic="FMF";
webkinzTopic="Juegos Olímpicos";
americanIdolTopic="Telenovela";
spiderMan3Topic="Pedro Almodóvar";
shrekIIITopic="Guillermo del Toro";
lostTvSeriesTopic="Latin American Idol";
theSimpsonsTopic="Yo soy Betty, la fea";
greysAnatomyTopic="Premios Oscar";
eurovisionContestTopic="Gabriel García Márquez";
linkinParkTopic="Frida Kahlo";
amyWinehouseTopic="Buena Vista Social Club";
theBeatlesTopic="Shakira";
michaelJacksonTopic="Harry Potter";
carrieUnderwoodTopic="Manga";
youtubeTopic="Wikipedia";
wikipediaTopic="Medicina forense";
myspaceTopic="Agujero negro";
httpTopic="MySpace";
stemCellResearchTopic="Albert Einstein";
solarPowerTopic="iPod";
navigationHelpText="";
quickNoteTitle="";
break;

// Catches -99 and any other index outside 0 to 4, for example a DefaultLanguage of 7. No field is
// assigned, so the initializers or earlier values remain.
default:
break;
}

		// The prefix is derived after the switch, so it is set even for indexes without strings.
		// Example: 4 gives "/allimages_4/" and 7 gives "/allimages_7/". Only -99 leaves it null.
		if (languageIndex==-99)
		{
			imagePathPrefix=null;
		}
		else
		{
			imagePathPrefix="/allimages_"+languageIndex+"/";
		}
	}

	/**
	 * Resolves an image by looking first in the language folder and then in the shared one.
	 * Example: with languageIndex 1 and name "logo.png", it tries "/allimages_1/logo.png" and then
	 * "/allimages/logo.png". The name should not start with a slash, because both folder paths
	 * already end with one.
	 */
	public final Image loadImage(String name)
	{
		Image image=null;
		if (imagePathPrefix!=null)
		{
			try
			{
				// Image.createImage(String) loads a resource from the application JAR and throws
				// IOException when the resource is missing or cannot be decoded. Catching it lets
				// the shared folder be tried next.
				image=Image.createImage(imagePathPrefix+name);
				return image;
			}
			catch (Exception e)
			{
				image=null;
			}
		}
		if (image==null)
		{
			try
			{
				// The shared folder is the only location tried when imagePathPrefix is null, which
				// happens when no language was resolved.
				image=Image.createImage("/allimages/"+name);
				return image;
			}
			catch (Exception e)
			{
				// Returns null when neither folder has a usable image, so every caller has to
				// handle a null Image.
				return null;
			}
		}

	return null;
	}

	/**
	 * Holds -99 until a language is resolved. loadLanguageIndex writes it and applyLanguage reads
	 * it, so changing it has no effect on the strings until applyLanguage runs again.
	 */
	public int languageIndex = -99;
	/**
	 * Either null (language -99) or "/allimages_N/". Only applyLanguage writes it and only
	 * loadImage reads it.
	 */
	private String imagePathPrefix;
	/**
	 * Languages allowed for this build, read from the LanguageCode app property
	 * (0=English, 1=French, 2=Italian, 3=German, 4=Spanish).
	 * With a single entry, that language is used directly.
	 */
	public int[] languageCodes;

	/**
	 * Fields without an initializer, like this one, stay null when applyLanguage assigns no
	 * strings, so readers may see null.
	 */
	public String errorTitle;
	//This is the string that says Cancelled to the user when the user cancels an action
	public String cancelledText;
	//This is the string that says Expired to the user
	public String expiredText;
	//This is the text on the search button
	public String searchButton;
	//This is the text on the OK button
	public String okButton = "OK";
	/**
	 * Every case from 0 to 4 assigns this, so "I Agree" is seen only for an unknown or unresolved
	 * language.
	 */
	public String agreeButton = "I Agree";
	//This is the 'Select' button
	public String selectButton = "Select";
	//This is the help menu name
	public String helpTitle;
	//This is the string that says 'Expires in' when the user is in trial version
	public String expiresInText;
	//This is the 'New Search' menu name
	public String newSearchButton;
	//This is the 'about' button name
	public String aboutTitle;
	//This is the 'change language' text
	public String changeLanguageTitle;
	//This is the 'delete' label
	public String deleteButton = "Delete";
	//This is the 'days' label
	public String daysText;
	//This is the connecting string
	public String connectingText;
	//This is the fetching string
	public String fetchingText;
	//This is the string that alerts the user that he/she has not clicked on 'allow' for the network connection.
	public String networkErrorText;
	//These are strings that are displayed while loading the application.
	public String creatingCanvasText = "";
	/**
	 * These loading texts start as empty strings rather than null, so they can be shown or
	 * concatenated even when no case has run.
	 */
	public String loadingText = "";
	public String creatingFormsText = "";
	public String setupRmsText = "";

	//These are the pieces of the trial and license expiry messages
	public String trialExpiredMessage = "";
	/**
	 * The expiry pieces also default to empty strings, so joining them never produces the text
	 * "null" when no language has been applied.
	 */
	public String licenseExpiredMessage = "";
	public String trialExpiredActivateMessage = "";
	public String dayUnit = "";
	public String expiresInPhrase = "";
	public String yourPrefix = "";
	public String licenseWord = "";
	public String trialWord = "";
	public String dayCountSuffix = "";

	//These are the data connection error messages
	public String dataConnectionFailedMessage;
	/**
	 * The short form holds either its own text or a copy of dataConnectionFailedMessage, depending
	 * on the case.
	 */
	public String dataConnectionFailedShort;
	public String apnErrorMessage;

	//This is the text which is displayed on the 'Cancel' button
	public String cancelButtonLabel = "Cancel";
	public String backButtonLabel = "Back";
	public String exitButtonLabel = "Exit";

	//This is the text which is displayed on the 'Select language' item in options
	public String selectLanguageTitle = "Select Language";
	/**
	 * Case 3 does not assign menuTitle, so German keeps this default or the value from the
	 * previous language.
	 */
	public String menuTitle = "Menu";
	//This is the name of the application.
	public String appName;
	public String enterSearchTermsText;
	public String totalWordsText;
	public String loadingWordsText;
	public String wordLabel;

	//This is the title name for the disclaimers menu item
	public String disclaimersTitle;

	//This is the 'please note' text
	public String noteTitle;
	//This is the message the user sees when his/her subscription has expired
	public String subscriptionExpiredMessage;

	/**
	 * No case assigns gfdlName, so it is "GFDL" in every language.
	 */
	public String gfdlName = "GFDL";
	/**
	 * The article-view titles and labels below all start as null and are filled by each of the
	 * five cases.
	 */
	public String popularTitle;
	public String tableOfContentsTitle;
	public String quickFactsTitle;
	public String imageGalleryTitle;
	public String addBookmarkLabel;
	public String goToMainMenuLabel;
	public String bookmarksFullMessage;
	public String sectionPrefix;
	public String ofArticleSuffix;
	public String bookmarkAddedMessage;
	public String imageLabel;
	public String myBookmarksTitle;
	/**
	 * Starts as an empty string rather than null, unlike its neighbours.
	 */
	public String bookmarkTipText = "";
	public String changeFontSizeTitle;
	public String smallFontLabel;
	public String mediumFontLabel;
	public String largeFontLabel;

	/**
	 * The font labels and this current-font label are set in all five cases.
	 */
	public String currentFontLabel;
	public String viewingArticlesTitle;

	/**
	 * These help-screen labels pair by name with the HelpText fields further down.
	 * viewingArticlesTitle, declared above, plays the label role for viewingArticlesHelpText.
	 */
	public String searchLabel;
	public String randomArticleLabel;
	public String popularLabel;
	public String myBookmarksLabel;
	public String viewingArticlesHelpText;
	public String imageGalleryLabel;
	public String tocLabel;
	public String quickFactsLabel;
	public String gfdlLabel;
	public String moreHelpLabel;

	/**
	 * Each help text is assigned in all five cases. None has an initializer, so all are null for
	 * an unresolved language.
	 */
	public String searchHelpText;
	public String randomArticleHelpText;
	public String popularHelpText;
	public String myBookmarksHelpText;
	public String imageGalleryHelpText;
	public String tocHelpText;
	public String quickFactsHelpText;
	public String gfdlHelpText;
	public String moreHelpText;
	/**
	 * disclaimerText is a single string in cases 1 to 4 and is joined from three literals in case
	 * 0.
	 */
	public String disclaimerText;
	public String gfdlTitleLink;
	public String gfdlWikiLink;

	/**
	 * newsHeading and the topic fields after it stay null unless a case from 0 to 4 runs. Their
	 * contents differ by language, not just their wording.
	 */
	public String newsHeading;
	public String celebritiesTopic;
	public String toysAndGamesTopic;
	public String moviesAndTvTopic;
	public String musicTopic;
	public String technologyTopic;
	public String globalWarmingTopic;
	public String scooterLibbyTopic;
	public String gazaStripTopic;
	public String barackObamaTopic;
	public String tuberculosisTopic;
	public String nicolasSarkozyTopic;
	public String parisHiltonTopic;
	public String michaelJordanTopic;
	public String lindsayLohanTopic;
	public String johnnyDeppTopic;
	public String britneySpearsTopic;
	public String boratTopic;
	public String pokemonTopic;
	public String transformersToyLineTopic;
	public String xbox360Topic;
	public String wiiTopic;
	public String halo3Topic;
	public String webkinzTopic;
	public String americanIdolTopic;
	public String spiderMan3Topic;
	public String shrekIIITopic;
	public String lostTvSeriesTopic;
	public String theSimpsonsTopic;
	public String greysAnatomyTopic;
	public String eurovisionContestTopic;
	public String linkinParkTopic;
	public String amyWinehouseTopic;
	public String theBeatlesTopic;
	public String michaelJacksonTopic;
	public String carrieUnderwoodTopic;
	public String youtubeTopic;
	public String wikipediaTopic;
	public String myspaceTopic;
	public String httpTopic;
	public String stemCellResearchTopic;
	public String solarPowerTopic;

	/**
	 * Non-empty only after case 0. Cases 1 to 4 set it to an empty string, and an unresolved
	 * language leaves it null.
	 */
	public String navigationHelpText;

	/**
	 * Follows the same pattern as navigationHelpText: text in case 0, an empty string in cases 1
	 * to 4, and null otherwise.
	 */
	public String quickNoteTitle;


	/**
	 * Strings and the image folder are set once construction returns. midlet supplies the
	 * LanguageCode and DefaultLanguage app properties, and the language record store may be
	 * created as a side effect.
	 */
	public LocalizedStrings(wikimobileMidlet midlet)
	{
		//Load the language and apply its strings
		languageIndex=loadLanguageIndex(midlet);
	}

}
